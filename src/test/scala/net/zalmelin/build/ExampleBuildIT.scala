package net.zalmelin.build

import java.io.File
import java.nio.file.{Files, Path, Paths}
import org.junit.Assert._
import org.junit.Test
import scala.collection.JavaConverters._

/** Runs the jobs in sbt, on a copy of example/ that loads the installed library. */
class ExampleBuildIT {
	import ExampleBuildIT._

	@Test def buildDocsCIFilesAndPlainCI():Unit = {
		val dir = copyExample("1.0.0-SNAPSHOT")
		Files.write(dir.resolve("project/build.properties"), "# a comment\nfoo=bar\nsbt.version=1.3.3\n".getBytes)
		val (exit, out) = sbt(dir, Map(), "build", "jackadocsVerify", "regenerateCIFiles", "ci")
		assertEquals(out, 0, exit)
		val docs = "Docs of example 1.0.0-SNAPSHOT (Scala 2.13.1):"
		val ci = out.substring(out.indexOf(s"$docs -V .\n"))
		assertTrue(out, out.indexOf(s"$docs .\n") < out.indexOf(s"$docs -V .\n"))
		assertEquals(Seq("version: ~> 1.0", "import: zalmelin/zalmelin-build:build-configs/scala-sbt.yml@v0.4.4"), lines(dir.resolve(".travis.yml")))
		assertEquals(Set("foo=bar", "sbt.version=1.3.3"), lines(dir.resolve("project/build.properties")).toSet)
		// jackadocsVerify and regenerateCIFiles, then clean, compile (everything again), jackadocsGenerate and test
		assertTrue(ci, ci.indexOf("Compiling 2 Scala sources") < ci.indexOf(s"$docs .\n"))
		assertEquals(ci, 6, ci.split("\\[success\\]").length - 1)
	}

	@Test def releaseTagOfAnotherVersionStopsLoading():Unit = {
		val (exit, out) = sbt(copyExample("1.0.0"), travis("v9.9.9"), "compile")
		assertNotEquals(0, exit)
		assertTrue(out, out.contains("Project version is 1.0.0, but release tag version is: Some(9.9.9)"))
	}
}

object ExampleBuildIT {
	def travis(tag:String):Map[String, String] = Map("TRAVIS_BRANCH" → tag, "TRAVIS_TAG" → tag, "TRAVIS_PULL_REQUEST" → "false")

	def lines(file:Path):Seq[String] = Files.readAllLines(file).asScala

	/** Copies example/ without its build output, with the project's version and the Nexus stand-in's port set. */
	def copyExample(version:String, port:Int = 8081):Path = {
		val from = Paths.get("example")
		val to = Files.createTempDirectory("example")
		Files.walk(from).iterator.asScala.filterNot(_.toString.contains("target")).foreach { path ⇒
			val target = to.resolve(from.relativize(path).toString)
			if (Files.isDirectory(path)) Files.createDirectories(target) else Files.copy(path, target)
		}
		val build = to.resolve("build.sbt")
		Files.write(build, new String(Files.readAllBytes(build))
			.replace("\"1.0.0-SNAPSHOT\"", s""""$version"""").replace("localhost:8081", s"localhost:$port").getBytes)
		to
	}

	/** Runs bin/sbt in a directory, with no Travis, Sonatype or PGP variables but the given ones. */
	def sbt(dir:Path, env:Map[String, String], commands:String*):(Int, String) = {
		val builder = new ProcessBuilder((new File("bin/sbt").getAbsolutePath +: commands).asJava).directory(dir.toFile)
			.redirectErrorStream(true).redirectInput(new File("/dev/null"))
		builder.environment.keySet.removeIf(k ⇒ Seq("TRAVIS_", "SONATYPE_", "PGP_").exists(k.startsWith))
		builder.environment.putAll(env.asJava)
		val process = builder.start()
		val out = new String(process.getInputStream.readAllBytes)
		process.waitFor()
		(process.exitValue, out)
	}
}
