/*
 * Overwrites .travis.yml in UTF-8 with a config version line and an import of the shared scala-sbt
 * config, tagged with ZalmelinBuildInfo.version.
 */
package net.zalmelin.build.ci

import java.io._
import net.zalmelin.build.ZalmelinBuildInfo

object RegenerateTravisFile {
  def apply():Unit = {
    val writer = new OutputStreamWriter(new FileOutputStream(".travis.yml"),"UTF-8")
    try {
      writer.append("version: ~> 1.0\n")
      writer.append(s"import: zalmelin/zalmelin-build:build-configs/scala-sbt.yml@v${ZalmelinBuildInfo.version}\n")
    } finally writer.close()
  }
}
