/*
 * Holds the build's name, organization, Scala versions and version as fixed values, and joins them
 * into one readable line for `toString`.
 */
package net.zalmelin.build

final case object ZalmelinBuildInfo extends Serializable {
	val name:String = "zalmelin-build"
	val organization:String = "net.zalmelin"
	val scalaBinaryVersion:String = "2.12"
	val scalaVersion:String = "2.12.20"
	val version:String = "0.4.4"
	/**
	 * Declared after the vals it formats, so they are already set when it is computed once; placed
	 * above them, it would print null.
	 */
	override val toString:String =
		"name: %s, organization: %s, scalaBinaryVersion: %s, scalaVersion: %s, version: %s"
		.format(name, organization, scalaBinaryVersion, scalaVersion, version)
}
