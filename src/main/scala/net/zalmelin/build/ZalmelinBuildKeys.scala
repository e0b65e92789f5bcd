package net.zalmelin.build

import sbt._

/** Contains the keys that can be used from the build files. */
trait ZalmelinBuildKeys {
	/**
	 * Lazy, so each key is created on first use, also when this trait is mixed into another
	 * object.
	 */
	lazy val jackadocsGenerate:TaskKey[Unit] = taskKey[Unit]("Generate the project docs.")
	lazy val jackadocsVerify:TaskKey[Unit] = taskKey[Unit]("Verifies that the docs are up to date.")

	lazy val regenerateCIFiles:TaskKey[Unit] = taskKey[Unit]("Re-generates the CI configuration.")
}

/** This singleton object contains the same definitions as the [[ZalmelinBuildKeys]] trait. */
object ZalmelinBuildKeys extends ZalmelinBuildKeys
