import net.zalmelin.build._

/** Publishes to the Nexus stand-in of stubs/nexus, on this machine. */
lazy val build = new ZalmelinBuild(ProjectInfo("example", "1.0.0-SNAPSHOT", "net.zalmelin.example", "Example"), BuildSetup.forTravis) {
  override protected def defaultSonatypeNexusAddress = "localhost"
  override protected def defaultSonatypeNexusURLPrefix = "http://localhost:8081"
}

lazy val root = project.in(file(".")).configure(build.project.withDocs(docs)).settings(
  sonatypeRepository := "http://localhost:8081/service/local",
  sonatypeCredentialHost := "localhost"
)

lazy val docs = project.configure(build.docs)
