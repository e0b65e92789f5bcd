package net.zalmelin.example.docs

import net.zalmelin.example.Example

/** Run by jackadocsGenerate with `.`, and by jackadocsVerify with `-V .`. */
object Main extends App {
  println(s"Docs of ${Example.describe}: ${args.mkString(" ")}")
}
