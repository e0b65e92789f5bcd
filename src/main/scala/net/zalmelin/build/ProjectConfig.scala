/*
 * Turns a Project into a configured sbt project by applying it as a function. It first checks the
 * version against the release state reported by `build`. It then sets the id, name, organization
 * and version, and picks publish or non-publish settings from `getsPublished`. It enables
 * BuildInfo and adds the `build` and `ci` command aliases. If a docs project is present, it
 * aggregates that project.
 */
package net.zalmelin.build

import net.zalmelin.build.buildtool.RegenerateBuildProperties
import net.zalmelin.build.ci.RegenerateTravisFile
import sbt.Keys._
import sbt._
import sbtbuildinfo.BuildInfoKeys._
import sbtbuildinfo.{BuildInfoKey, BuildInfoPlugin}

final case class ProjectConfig(projectName:String, projectOrganization:String, projectVersion:String,
                               projectBasePackage:String, projectCapitalizedIdentifier:String,
                               build:ZalmelinBuild,
                               publishingSuppressed:Boolean = false, repoNameOverride:Option[String] = None,
                               docsProject:Option[ProjectReference] = None)
 extends (Project=>Project) {
	override def apply(project:Project):Project = {
		// Runs before any settings are applied, so a bad release configuration aborts project
		// setup.
		ensureValid()
		// Settings apply in order: the project settings first, then BuildInfo, then the aliases.
		val project2 = buildInfoSettings(project.withId(projectID).settings(projectSettings:_*))
		      .settings(addCommandAlias("build",build.buildCommand), addCommandAlias("ci",build.ciCommand))
		docsProject match {
			// Aggregating makes tasks run on this project also run on the docs project.
			case Some(docs) ⇒ project2.aggregate(docs)
			case None ⇒ project2
		}
	}
	

	def withDocs(docs:ProjectReference):ProjectConfig = copy(docsProject = Some(docs))
	
	
	/**
	 * Suppressed publishing and version "0-SNAPSHOT" skip every check. For example, a release
	 * build with version "1.2.0" passes on tag Some("1.2.0") and errors on Some("1.2.1").
	 */
	def ensureValid():Unit = if (!publishingSuppressed && projectVersion!="0-SNAPSHOT") {
		if (build.isReleaseBuild) {
			if (isSnapshot) sys.error(s"Snapshot version not allowed on a release build: $artifactIdentifier")
			// A missing release tag version also fails, since `contains` on None is false.
			if (!build.releaseTagVersion.contains(projectVersion)) sys.error(s"Project version is $projectVersion, but release tag version is: ${build.releaseTagVersion}")
		} else if (build.isSnapshotReleaseBuild && !isSnapshot)
			// This branch only warns. `getsPublished` is false in the same case, so the
			// non-publish settings are chosen.
			println(s"Skipping publishing of module, because this is a snapshot release build but the project is not on a snapshot version: $artifactIdentifier")
	}
	
	
	def artifactIdentifier = s"$projectOrganization:$projectName:$projectVersion"
	/**
	 * Never true for version "0-SNAPSHOT" or when publishing is suppressed. A release build
	 * publishes only non-snapshot versions; any other build publishes only snapshot versions on a
	 * snapshot release build.
	 */
	def getsPublished =
		(!publishingSuppressed && projectVersion!="0-SNAPSHOT") && (
			if (build.isReleaseBuild) !isSnapshot
			else build.isSnapshotReleaseBuild && isSnapshot
		)
	/**
	 * For example, "1.0-SNAPSHOT" gives true and "1.0" gives false.
	 */
	def isSnapshot:Boolean = projectVersion.endsWith("-SNAPSHOT")
	def projectID:String = projectName
	/**
	 * This name forms the last path segment of the homepage and SCM URLs in `publishSettings`.
	 */
	def repoName:String = repoNameOverride.getOrElse(projectName)
	
	def projectSettings:Seq[Def.SettingsDefinition] =
		commonSettings ++ (if (getsPublished) publishSettings else nonPublishSettings)
	def commonSettings:Seq[Def.SettingsDefinition] = Seq(
		name := projectName,
		organization := projectOrganization,
		version := projectVersion,
		ZalmelinBuildKeys.jackadocsGenerate := (),
		ZalmelinBuildKeys.jackadocsVerify := (),
		ZalmelinBuildKeys.regenerateCIFiles := {
			RegenerateTravisFile()
			RegenerateBuildProperties()
		}
	) ++ (if (isSnapshot) Seq(resolvers += Resolver.sonatypeRepo("snapshots")) else Seq())
	def publishSettings:Seq[Def.SettingsDefinition] = build.commonPublishSettings ++ Seq(
		homepage := Some(url(s"${build.repoURLPrefix}/$repoName")),
		scmInfo := Some(ScmInfo(url(s"${build.repoURLPrefix}/$repoName"),s"${build.repoGitPrefix}/$repoName.git")),
		publishTo := Some(if (isSnapshot) build.publishToForSnapshots else build.publishTo)
	)
	def nonPublishSettings:Seq[Def.SettingsDefinition] = build.commonNonPublishSettings
	
	def buildInfoSettings(project:Project):Project =
		// With identifier "Foo", this generates object `FooInfo` in `projectBasePackage`, holding
		// these five keys.
		project enablePlugins BuildInfoPlugin settings (
			buildInfoKeys := Seq[BuildInfoKey](name,organization,scalaBinaryVersion,scalaVersion,version),
			buildInfoPackage := projectBasePackage,
			buildInfoObject := s"${projectCapitalizedIdentifier}Info"
		)
}
