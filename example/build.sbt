import net.zalmelin.build._

lazy val build = ZalmelinBuild.onTravis("example", "1.0.0-SNAPSHOT", "net.zalmelin.example", "Example")

lazy val root = project.in(file(".")).configure(build.project.withDocs(docs))

lazy val docs = project.configure(build.docs)
