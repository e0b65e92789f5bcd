package net.zalmelin.build.dependencies

import sbt.Keys._
import sbt._

trait ZalmelinDependencies {
  /**
   * akkaActorVersion must stay a def: as a val it would still be null while these vals initialise.
   */
  val AkkaActor = "com.typesafe.akka" %% "akka-actor" % akkaActorVersion
  val AkkaTestkit = "com.typesafe.akka" %% "akka-testkit" % akkaActorVersion

  val BuildInfoPlugin = "com.eed3si9n" % "sbt-buildinfo" % "0.11.0"
  val PGPPlugin = "com.github.sbt" % "sbt-pgp" % "2.1.2"
  val Jackadocs = "net.zalmelin" %% "jackadocs" % "0.5.0"
  val ScalaParserCombinators = "org.scala-lang.modules" %% "scala-parser-combinators" % "1.1.2"
  val ScalaTest = "org.scalatest" %% "scalatest" % "3.0.8"
  val ScalaXML = "org.scala-lang.modules" %% "scala-xml" % "1.2.0"
  val SonatypePlugin = "org.xerial.sbt" % "sbt-sonatype" % "2.3"

  /** Adds dependencies, and the dependency overrides they need, to a project. */
  def apply(deps:ModuleID*):Project⇒Project =
    // Example: apply(PGPPlugin, SonatypePlugin) adds both as dependencies and
    // scala-parser-combinators 1.1.2 only as an override.
    _.settings(libraryDependencies++=deps, dependencyOverrides++=overrides(deps:_*))

  /** Version of Akka Actor to be chosen. */
  def akkaActorVersion = "2.5.26"

  /** Determines the version overrides needed for the given dependencies.
   * If both the PGP plugin and the Sonatype plugin of this build are used, the Scala parser combinator module is
   * overridden.
   *
   * @param deps The dependencies that are going to be used in a project, in order to examine them for modules that
   *             require version overrides.
   * @return Overrides that need to be added to a project.
   * */
  def overrides(deps:ModuleID*):Seq[ModuleID] = {
    def identifier(moduleID:ModuleID):String = moduleID.organization+":"+moduleID.name
    // Gives an empty set when the condition is false; duplicate entries collapse.
    def maybe[E](condition:Boolean, ovrds:Seq[E]):Set[E] =
      if (condition) ovrds.toSet else Set()

    // Only organization:name is compared, so any version of either plugin counts as present.
    val lookup = deps.groupBy(identifier).mapValues(_.toSet)

    val pgpPlugin = lookup.contains(identifier(PGPPlugin))
    val sonatypePlugin = lookup.contains(identifier(SonatypePlugin))

    maybe(pgpPlugin&&sonatypePlugin,Seq(
      ScalaParserCombinators)).toSeq
  }
}
object ZalmelinDependencies extends ZalmelinDependencies
