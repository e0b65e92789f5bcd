package net.zalmelin.build

/** Contains meta info about the project. */
case class ProjectInfo(name:String, version:String, basePackage:String, capitalizedIdentifier:String, organization:String = "net.zalmelin", repoName:String = null, getsPublished:Boolean = true)
