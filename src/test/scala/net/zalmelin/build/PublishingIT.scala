/*
 * Runs the example's `ci` under a release tag against a local Nexus server with one staging
 * profile. It then checks that the jar, POM, sources and javadoc jars, each with an `.asc`
 * signature, land in the server's releases folder, and that the POM carries the project's
 * metadata. Before sbt runs, makeKey puts a fresh gpg key into the copy's project/deployment. The
 * second test drops SONATYPE_USER and expects a failure naming it.
 */
package net.zalmelin.build

import java.nio.file.{Files, Path}
import net.zalmelin.nexus.NexusStandIn
import org.junit.Assert._
import org.junit.Test

/** Runs the example's `ci` against the Nexus stand-in. */
class PublishingIT {
	import ExampleBuildIT._

	/**
	 * The user and password match those given to NexusStandIn.start, so uploads pass its Basic
	 * check; PGP_PASS is also the passphrase makeKey gives gpg, so the build can unlock that key.
	 */
	private val sonatype = Map("SONATYPE_USER" → "deployer", "SONATYPE_PASSWORD" → "secret", "PGP_PASS" → "throwaway")

	@Test def releaseBuildPublishesSignedArtifacts():Unit = {
		val folder = Files.createTempDirectory("nexus")
		// Port 0 lets the system pick a free port; copyExample reads it back from getAddress and
		// writes it into the copied build.sbt.
		val nexus = NexusStandIn.start(0, "net.zalmelin", "deployer", "secret", folder)
		try {
			val dir = copyExample("1.0.0", nexus.getAddress.getPort)
			makeKey(dir.resolve("project/deployment"))
			val (exit, out) = sbt(dir, travis("v1.0.0") ++ sonatype, "ci")
			assertEquals(out, 0, exit)
			// Maven layout: group net.zalmelin becomes net/zalmelin, then the Scala-suffixed
			// artifact and the version.
			val released = folder.resolve("releases/net/zalmelin/example_2.13/1.0.0")
			// Four files, each with and without `.asc`, gives eight checks.
			for (file ← Seq(".jar", ".pom", "-sources.jar", "-javadoc.jar"); signature ← Seq("", ".asc"))
				assertTrue(file + signature, Files.isRegularFile(released.resolve(s"example_2.13-1.0.0$file$signature")))
			val pom = new String(Files.readAllBytes(released.resolve("example_2.13-1.0.0.pom")))
			for (part ← Seq("<url>https://github.com/zalmelin/example</url>", "<connection>scm:git@github.com:zalmelin/example.git</connection>",
				"<name>MIT</name>", "<id>maintainer</id>", "<name>Example Developer</name>"))
				assertTrue(pom, pom.contains(part))
		} finally nexus.stop(0)
	}

	@Test def publishedProjectNeedsSonatypeUser():Unit = {
		// Even a plain compile fails, so the check does not wait for publishing.
		val (exit, out) = sbt(copyExample("1.0.0"), travis("v1.0.0") ++ (sonatype - "SONATYPE_USER"), "compile")
		assertNotEquals(0, exit)
		assertTrue(out, out.contains("SONATYPE_USER not set"))
	}

	/** Makes a throwaway RSA signing key with gpg, armored into the rings that the build reads. */
	private def makeKey(deployment:Path):Unit = {
		// A fresh home keeps the key out of the user's own keyring.
		val home = Files.createTempDirectory("gnupg")
		def gpg(args:String*):String = {
			// With --batch and loopback pinentry, gpg takes the passphrase from the command line
			// and never prompts; its errors go to the test's stderr.
			val process = new ProcessBuilder(Seq("gpg", "--homedir", home.toString, "--batch", "--pinentry-mode", "loopback",
				"--passphrase", sonatype("PGP_PASS")) ++ args:_*).redirectError(ProcessBuilder.Redirect.INHERIT).start()
			val out = new String(process.getInputStream.readAllBytes)
			// Any gpg failure fails the test before sbt runs.
			assertEquals(0, process.waitFor())
			out
		}
		// An RSA key that can only sign and never expires.
		gpg("--quick-gen-key", "Example Developer <developer@mail.example>", "rsa2048", "sign", "never")
		Files.createDirectories(deployment)
		Files.write(deployment.resolve("local.pubring.asc"), gpg("--armor", "--export").getBytes)
		Files.write(deployment.resolve("local.secring.asc"), gpg("--armor", "--export-secret-keys").getBytes)
	}
}
