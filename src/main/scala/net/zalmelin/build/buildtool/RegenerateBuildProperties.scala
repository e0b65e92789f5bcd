/*
 * Rewrites project/build.properties so that sbt.version equals ZalmelinBuild.sbtVersion. Any other
 * keys in an existing file are kept, and empty Properties are used when there is no file. The
 * output passes through a filtering stream that tracks where each line starts and throws away
 * comment lines.
 */
package net.zalmelin.build.buildtool

import java.io._
import java.nio.file.{Files, Paths}
import java.util.Properties
import net.zalmelin.build.ZalmelinBuild

object RegenerateBuildProperties {
  def apply():Unit = {
    val buildProperties =
      if (Files.exists(Paths.get("project/build.properties"))) {
        val inputStream = new FileInputStream("project/build.properties")
        try {
          val props = new Properties
          props.load(inputStream)
          props
        } finally inputStream.close()
      } else new Properties
    buildProperties.put("sbt.version",ZalmelinBuild.sbtVersion)
    val outputStream = new FileOutputStream("project/build.properties")
    try {
      // Drops the first line and every comment line that Properties.store writes
      buildProperties.store(new FilterOutputStream(outputStream) {
        private var atBeginningOfLine = true
        private var suppressUntilEOL = true

        override def write(b:Int):Unit =
          if (suppressUntilEOL) {
            if (b=='\n') {
              suppressUntilEOL=false
              atBeginningOfLine=true
            }
          } else if (atBeginningOfLine && b=='#') {
            suppressUntilEOL=true
            atBeginningOfLine=false
          } else {
            super.write(b)
            // This resets after each newline, so the next byte is tested as the start of a line.
            atBeginningOfLine = b=='\n'
          }
      },"")
    } finally outputStream.close()
  }
}
