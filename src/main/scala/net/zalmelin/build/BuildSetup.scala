/*
 * Holds branch, tag, commit and pull-request values read from Travis environment variables, and
 * tells whether a build is a pull request or a tag.
 */
package net.zalmelin.build

final case class BuildSetup(branchName:String, tagName:String, commit:String, pullRequestNumber:String) {
  def isPullRequest:Boolean = pullRequestNumber.trim.nonEmpty
  def isTag:Boolean = tagName.trim.nonEmpty
}
object BuildSetup {
  lazy val forTravis:BuildSetup = BuildSetup(
    branchName = sys.env.getOrElse("TRAVIS_BRANCH", ""),
    tagName = sys.env.getOrElse("TRAVIS_TAG", ""),
    commit = sys.env.getOrElse("TRAVIS_COMMIT", ""),
    pullRequestNumber = sys.env.get("TRAVIS_PULL_REQUEST") match {
      // Maps "false" or an unset variable to empty, so isPullRequest returns false.
      case Some("false") | None ⇒ ""
      case Some(x)              ⇒ x.trim
    }
  )
}
