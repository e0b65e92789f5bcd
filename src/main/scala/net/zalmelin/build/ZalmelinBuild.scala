package net.zalmelin.build

import com.jsuereth.sbtpgp.SbtPgp
import com.jsuereth.sbtpgp.SbtPgp.autoImport._
import net.zalmelin.build.ZalmelinBuildConstants._
import net.zalmelin.build.ZalmelinBuildKeys._
import net.zalmelin.build.dependencies.ZalmelinDependencies
import sbt.Keys._
import sbt._
import xerial.sbt.Sonatype

object ZalmelinBuild {
	def apply(projectInfo:ProjectInfo, buildSetup:BuildSetup):ZalmelinBuild = new ZalmelinBuild(projectInfo,buildSetup)
	def onTravis(projectInfo:ProjectInfo):ZalmelinBuild = apply(projectInfo,BuildSetup.forTravis)
	/**
	 * A null repoName becomes None through Option in project.
	 */
	def onTravis(name:String, version:String, basePackage:String, capitalizedIdentifier:String, organization:String="net.zalmelin",
	             repoName:String=null, getsPublished:Boolean=true):ZalmelinBuild =
		onTravis(ProjectInfo(name, version, basePackage, capitalizedIdentifier, organization, repoName, getsPublished))

	def sbtVersion:String = "1.3.3"
	def scalaBinaryVersion:String = "2.13"
	def scalaVersion:String = s"$scalaBinaryVersion.1"
}
/** Presents common build settings and dependencies.
  *
  * See the inline documentation for details on what conventions apply and what settings are added. */
class ZalmelinBuild(projectInfo:ProjectInfo, buildSetup:BuildSetup) extends Defaults {

	/** The configuration of the main project, derived from the project info. */
	lazy val project:ProjectConfig = ProjectConfig(projectInfo.name, projectInfo.organization, projectInfo.version,
		projectInfo.basePackage, projectInfo.capitalizedIdentifier, this, !projectInfo.getsPublished, Option(projectInfo.repoName))

	/** Common dependencies. */
	val dependencies:ZalmelinDependencies = ZalmelinDependencies
	import dependencies._

	/** A command that executes a normal build on the CI server.
	  * @return A string in the format of a command line command to sbt. */
	def buildCommand:String = ";compile ;jackadocsGenerate"
	/** A command that executes a normal build on the CI server while also releasing to Sonatype OSSRH if on a release
	  * version tag, or publishing a snapshot if on a snapshot version tag.
	  * @return A string in the format of a command line command to sbt. */
	lazy val ciCommand:String =
		// Order matters: the staging repository is opened under the Sonatype profile and named
		// after the project before the signed artifacts are published to it, and is released only
		// after publishing. Tests and documentation checks run first so a failure stops the
		// release.
		if(isReleaseBuild) s""";clean ;compile ;test ;jackadocsVerify ;sonatypeOpen "$sonatypeProfileName" "${projectInfo.name}" ;publishSigned ;sonatypeReleaseAll"""
		else if(isSnapshotReleaseBuild) ";clean ;compile ;test ;jackadocsVerify ;publishSigned"
		else ";clean; compile ;jackadocsGenerate ;test"

	/**
	 * Only a non-pull-request build whose branch name equals its tag name counts, so the build is
	 * running on the tag itself. For example, tag and branch "v1.2.3" make a release, while
	 * "v1.2.3-SNAPSHOT" makes a snapshot release instead.
	 */
	def isReleaseBuild:Boolean =
		!buildSetup.isPullRequest && buildSetup.branchName==buildSetup.tagName && buildSetup.tagName.matches(versionTagRegExp) &&
				!buildSetup.tagName.endsWith("-SNAPSHOT")
	def isSnapshotReleaseBuild:Boolean =
		!buildSetup.isPullRequest && buildSetup.branchName==buildSetup.tagName && buildSetup.tagName.matches(versionTagRegExp) &&
				buildSetup.tagName.endsWith("-SNAPSHOT")
	def releaseTagVersion:Option[String] =
		// Strips the leading "v", so "v1.2.3" gives "1.2.3". Unlike the checks above, this ignores
		// pull requests and keeps a "-SNAPSHOT" suffix.
		if((buildSetup.tagName==buildSetup.branchName) && (buildSetup.tagName.matches(versionTagRegExp))) Some(buildSetup.tagName.drop(1))
		else None

	/** The set of settings for a project that should get published. */
	def commonPublishSettings:Seq[Def.SettingsDefinition] = Seq(
		scalaVersion:=ZalmelinBuild.scalaVersion,
		pomIncludeRepository:=(_⇒false), licenses:=Seq(licenseName→url(licenseURL)), Keys.developers:=developers,
		publishMavenStyle:=true, publishArtifact.in(Test):=false,
		SbtPgp.autoImport.pgpPublicRing:=file(pgpPublicRing), SbtPgp.autoImport.pgpSecretRing:=file(pgpSecretRing),
		pgpPassphrase:=sys.env.get("PGP_PASS").map(_.toArray), Sonatype.autoImport.sonatypeProfileName:=sonatypeProfileName, useGpg:=false,
		credentials+=Credentials(
			credentialsRealm,
			credentialsHost,
			sys.env.getOrElse("SONATYPE_USER", sys.error("SONATYPE_USER not set")),
			sys.env.getOrElse("SONATYPE_PASSWORD", sys.error("SONATYPE_PASSWORD not set"))))

	/** The set of settings for a project that should **not** get published. */
	def commonNonPublishSettings:Seq[Def.SettingsDefinition] = Seq(
		scalaVersion:=ZalmelinBuild.scalaVersion,
		publishArtifact:=false, Keys.publishTo:=Some(Resolver.file("Unused transient repository",file("target/unusedrepo"))))

	/** Prepares a project for generating and verifying item documentation.
	  * @return A function that turns the given sbt project into a documentation project that is properly set up to
	  *         generate and test documentation for your items. */
	lazy val docs:Project⇒Project = {project⇒
		// The task argument strings start with a space because sbt parses them as a command line
		// after the task name. Depending on the root project puts its classes on the docs
		// classpath.
		val project2=project.settings(commonNonPublishSettings:_*)
			.settings(
				jackadocsGenerate:={runMain.in(Compile).toTask(s" ${projectInfo.basePackage}.docs.Main .").value},
				jackadocsVerify:={runMain.in(Compile).toTask(s" ${projectInfo.basePackage}.docs.Main -V .").value}
			).dependsOn(LocalRootProject)

		(projectInfo.organization,projectInfo.name) match {
			// The jackadocs project itself must not add a dependency on jackadocs.
			case ("net.zalmelin","jackadocs") ⇒ project2
			case _ ⇒ project2.settings(libraryDependencies+=Jackadocs)
		}
	}

	/** Version tags look like `v1.2.3`, optionally followed by a suffix such as `-SNAPSHOT`. */
	private val versionTagRegExp:String = "^v(\\d+)(\\.\\d+\\.){0,2}([\\w\\.\\-\\*]+)?$"

}
