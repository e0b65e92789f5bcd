package net.zalmelin.example

object Example {
  /** Uses the object that build info generates. */
  def describe:String = s"${ExampleInfo.name} ${ExampleInfo.version} (Scala ${ExampleInfo.scalaVersion})"
}
