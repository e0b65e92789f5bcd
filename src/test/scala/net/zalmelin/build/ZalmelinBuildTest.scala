/*
 * Checks ZalmelinBuild's decisions from a ProjectInfo and a BuildSetup alone, without running sbt.
 * The build helper makes each case from a branch, a tag and optional changes to the pull request,
 * version and published flag. The tests cover what kind of release a build is, which ci command it
 * gets, whether the project is published, when ensureValid refuses, and which dependency overrides
 * apply.
 */
package net.zalmelin.build

import net.zalmelin.build.dependencies.ZalmelinDependencies._
import org.junit.Assert._
import org.junit.Test

class ZalmelinBuildTest {
	/**
	 * Defaults describe a publishable 1.2.3 project outside a pull request; an empty pullRequest
	 * means none.
	 */
	private def build(branch:String, tag:String, pullRequest:String = "", version:String = "1.2.3", published:Boolean = true) =
		ZalmelinBuild(ProjectInfo("example", version, "net.zalmelin.example", "Example", getsPublished = published),
			BuildSetup(branch, tag, "", pullRequest))

	private def assertRelease(b:ZalmelinBuild, release:Boolean, snapshotRelease:Boolean, tagVersion:Option[String]):Unit = {
		assertEquals(release, b.isReleaseBuild)
		assertEquals(snapshotRelease, b.isSnapshotReleaseBuild)
		assertEquals(tagVersion, b.releaseTagVersion)
	}

	/**
	 * A v-tag on its own branch is a release, or a snapshot release with -SNAPSHOT. A pull request
	 * ("7") stops both, yet still yields the tag version. Branch master with tag v1.2.3, or a name
	 * without v ("release"), yields no tag version.
	 */
	@Test def releaseDetection():Unit = {
		assertRelease(build("v1.2.3", "v1.2.3"), true, false, Some("1.2.3"))
		assertRelease(build("v1.2.3-SNAPSHOT", "v1.2.3-SNAPSHOT"), false, true, Some("1.2.3-SNAPSHOT"))
		assertRelease(build("v1.2.3", "v1.2.3", pullRequest = "7"), false, false, Some("1.2.3"))
		assertRelease(build("master", "v1.2.3"), false, false, None)
		assertRelease(build("release", "release"), false, false, None)
	}

	@Test def ciCommandFollowsTheKindOfBuild():Unit = {
		// Whole strings are compared, so any change to spacing or order in ciCommand breaks these.
		// A plain build generates docs, a snapshot release verifies them and publishes, and a
		// release also opens and releases a Sonatype staging repository.
		assertEquals(";clean; compile ;jackadocsGenerate ;test", build("master", "").ciCommand)
		assertEquals(";clean ;compile ;test ;jackadocsVerify ;publishSigned", build("v1.2.3-SNAPSHOT", "v1.2.3-SNAPSHOT").ciCommand)
		assertEquals(""";clean ;compile ;test ;jackadocsVerify ;sonatypeOpen "net.zalmelin" "example" ;publishSigned ;sonatypeReleaseAll""",
			build("v1.2.3", "v1.2.3").ciCommand)
	}

	/**
	 * Publishing needs the published flag and a version whose kind matches the tag. A snapshot
	 * version under a release tag, a release version under a snapshot tag, a snapshot on master
	 * and 0-SNAPSHOT all give false.
	 */
	@Test def getsPublished():Unit = {
		assertFalse(build("v0-SNAPSHOT", "v0-SNAPSHOT", version = "0-SNAPSHOT").project.getsPublished)
		assertFalse(build("v1.2.3", "v1.2.3", published = false).project.getsPublished)
		assertTrue(build("v1.2.3", "v1.2.3").project.getsPublished)
		assertFalse(build("v1.2.3", "v1.2.3", version = "1.2.3-SNAPSHOT").project.getsPublished)
		assertTrue(build("v1.2.3-SNAPSHOT", "v1.2.3-SNAPSHOT", version = "1.2.3-SNAPSHOT").project.getsPublished)
		assertFalse(build("v1.2.3-SNAPSHOT", "v1.2.3-SNAPSHOT").project.getsPublished)
		assertFalse(build("master", "", version = "1.2.3-SNAPSHOT").project.getsPublished)
	}

	@Test def ensureValidRefusesABadReleaseConfiguration():Unit = {
		build("v1.0.0", "v1.0.0", version = "1.0.0").project.ensureValid()
		// A tag version other than the project version throws, and so does a snapshot version on a
		// release tag.
		val error = assertThrows(classOf[RuntimeException], () => build("v9.9.9", "v9.9.9", version = "1.0.0").project.ensureValid())
		assertEquals("Project version is 1.0.0, but release tag version is: Some(9.9.9)", error.getMessage)
		val snapshot = assertThrows(classOf[RuntimeException], () => build("v1.0.0", "v1.0.0", version = "1.0.0-SNAPSHOT").project.ensureValid())
		assertEquals("Snapshot version not allowed on a release build: net.zalmelin:example:1.0.0-SNAPSHOT", snapshot.getMessage)
		val out = new java.io.ByteArrayOutputStream
		// A release version under a snapshot tag does not throw; it only prints a skip notice,
		// captured here through Console.withOut.
		Console.withOut(out)(build("v1.0.0-SNAPSHOT", "v1.0.0-SNAPSHOT", version = "1.0.0").project.ensureValid())
		assertTrue(out.toString, out.toString.startsWith("Skipping publishing of module"))
	}

	/**
	 * ScalaParserCombinators is added only when both PGPPlugin and SonatypePlugin are present;
	 * ScalaTest alone adds nothing.
	 */
	@Test def overridesNeedBothPlugins():Unit = {
		assertEquals(Seq(ScalaParserCombinators), overrides(PGPPlugin, SonatypePlugin, ScalaTest))
		assertEquals(Seq(), overrides(PGPPlugin))
		assertEquals(Seq(), overrides(SonatypePlugin, ScalaTest))
	}
}
