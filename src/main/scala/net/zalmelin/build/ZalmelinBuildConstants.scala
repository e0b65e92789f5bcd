package net.zalmelin.build

import sbt._

/**
 * Every member is abstract; Defaults below supplies a value for each, so a build can mix in
 * Defaults and override only what differs.
 */
trait ZalmelinBuildConstants {
	/** Returns the host name of the credentials to access the Sonatype Nexus repository server. */
	def credentialsHost:String

	/** Returns the realm name of the credentials to access the Sonatype Nexus repository server. */
	def credentialsRealm:String

	/** Returns the list of developers taking care of the project. */
	def developers:List[Developer]

	/** Returns the name of the license used by the project. */
	def licenseName:String

	/** Returns the URL to the license text used by the project. */
	def licenseURL:String

	/** Returns the path to the PGP public ring file, starting at the project root. */
	def pgpPublicRing:String

	/** Returns the path to the PGP secret ring file, starting at the project root. */
	def pgpSecretRing:String

	/** Returns the repository to publish stable artifacts to. */
	def publishTo:MavenRepository

	/** Returns the repository to publish snapshot artifacts to. */
	def publishToForSnapshots:MavenRepository

	/** Returns the prefix to the Git repository of projects. */
	def repoGitPrefix:String

	/** Returns the prefix to the website hosting the repositories of projects. */
	def repoURLPrefix:String

	/** Returns the name to use for Sonatype Nexus promotion profile. */
	def sonatypeProfileName:String
}

object ZalmelinBuildConstants {
	/**
	 * All values are defs, read on each call, so overriding one protected default in a subclass
	 * also changes every value built from it.
	 */
	trait Defaults extends ZalmelinBuildConstants {
		/**
		 * The bare host, without scheme, so it matches the host inside publishTo and
		 * publishToForSnapshots.
		 */
		override def credentialsHost:String = defaultSonatypeNexusAddress
		override def credentialsRealm:String = "Sonatype Nexus Repository Manager"

		override def developers:List[Developer] = List(defaultDeveloper)

		override def licenseName:String = "MIT"
		override def licenseURL:String = "http://www.opensource.org/licenses/mit-license.php"

		override def pgpPublicRing:String = "project/deployment/local.pubring.asc"
		override def pgpSecretRing:String = "project/deployment/local.secring.asc"

		override def publishTo:MavenRepository =
			MavenRepository("releases", s"$defaultSonatypeNexusURLPrefix/service/local/staging/deploy/maven2")
		override def publishToForSnapshots:MavenRepository =
			MavenRepository("snapshots", s"$defaultSonatypeNexusURLPrefix/content/repositories/snapshots")

		override def repoGitPrefix:String = s"scm:git@$defaultRepoProviderGitAddress:$defaultRepoOrganization"
		override def repoURLPrefix:String = s"https://$defaultRepoProviderWebAddess/$defaultRepoOrganization"

		override def sonatypeProfileName:String = "net.zalmelin"

		/** Specifies the developer listed by default. */
		protected def defaultDeveloper:Developer = Developer(
			id="maintainer", name="Example Developer",
			email="developer@mail.example",
			url=url("https://developer.example"))

		/** Specifies the name of the organization hosting the repository identified by
		  * [[ZalmelinBuildConstants.Defaults.defaultRepoProviderAddress]]. This name is used in the URL of the project. */
		protected def defaultRepoOrganization:String = "zalmelin"

		/** Specifies the host of the repository provider. */
		protected def defaultRepoProviderAddress:String = "github.com"

		/** Specifies what Git server is used for hosting the repository, i.e. this the address used with {{{git@}}}. */
		protected def defaultRepoProviderGitAddress:String = defaultRepoProviderAddress

		/** Specifies on which server the repository identified by [[ZalmelinBuildConstants.Defaults.defaultRepoProviderAddress]]
		  * is browsable for humans, i.e. this is the address used with {{{https://}}}. */
		protected def defaultRepoProviderWebAddess:String = defaultRepoProviderAddress

		/** Specifies which host name to use for Sonatype Nexus, the host used to publish artifacts on Maven. */
		protected def defaultSonatypeNexusAddress:String = "oss.sonatype.org"

	/**
	 * Also shared by both repositories, so changing defaultSonatypeNexusAddress moves releases,
	 * snapshots and credentialsHost together.
	 */
	protected def defaultSonatypeNexusURLPrefix:String = s"https://$defaultSonatypeNexusAddress"
	}
}
