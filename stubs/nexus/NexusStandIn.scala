// A stand-in for Sonatype Nexus, a server that can't be had here: just the part of its repository
// and staging API (under /service/local) that sbt's publishing and sbt-sonatype use, with one staging
// profile and one user, keeping its files in a folder (snapshots/, staging/<repository>/, releases/).
// Start it with: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
//   -Dexec.mainClass=net.zalmelin.nexus.NexusStandIn -Dexec.args="PORT PROFILE USER PASSWORD FOLDER"
package net.zalmelin.nexus

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import java.net.InetSocketAddress
import java.nio.file.{Files, Path, Paths, StandardCopyOption}
import java.util.Base64
import javax.xml.parsers.DocumentBuilderFactory
import scala.collection.JavaConverters._

object NexusStandIn {
	def main(args:Array[String]):Unit = {
		val Array(port, profile, user, password, folder) = args
		start(port.toInt, profile, user, password, Paths.get(folder))
		println(s"Nexus stand-in on http://localhost:$port, profile $profile, files in $folder")
	}

	def start(port:Int, profile:String, user:String, password:String, folder:Path):HttpServer = {
		val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
		server.createContext("/", new NexusStandIn(profile, user, password, folder).handle _)
		server.start()
		server
	}
}

class NexusStandIn(profile:String, user:String, password:String, folder:Path) {
	private case class Staging(id:String, description:String, var state:String = "open", var activities:Seq[(String, String)] = Seq())
	private val profileId = "1"
	private var stagings = Vector[Staging]()
	private val credentials = "Basic " + Base64.getEncoder.encodeToString(s"$user:$password".getBytes("UTF-8"))
	private val Staged = "/service/local/staging/deploy/maven2/(.+)".r
	private val Snapshot = "/content/repositories/snapshots/(.+)".r
	private val Action = "/service/local/staging/profiles/[^/]+/(start|finish|promote|drop)".r
	private val Activity = "/service/local/staging/repository/([^/]+)/activity".r

	def handle(exchange:HttpExchange):Unit = synchronized {
		val (status, body) =
			if (exchange.getRequestHeaders.getFirst("Authorization") != credentials) {
				exchange.getResponseHeaders.add("WWW-Authenticate", "Basic realm=\"Sonatype Nexus Repository Manager\"")
				reply(401)
			} else (exchange.getRequestMethod, exchange.getRequestURI.getPath) match {
				case (method, Snapshot(path)) ⇒ file(exchange, method, folder.resolve("snapshots").resolve(path))
				case ("PUT", Staged(path)) ⇒ file(exchange, "PUT", stagingFolder(openStaging.getOrElse(start("Implicitly created")).id).resolve(path))
				case (method, Staged(path)) ⇒ openStaging.fold(reply(404))(s ⇒ file(exchange, method, stagingFolder(s.id).resolve(path)))
				case ("GET", "/service/local/staging/profiles") ⇒
					reply(200, s"<stagingProfiles><data><stagingProfile><id>$profileId</id><name>${escape(profile)}</name><repositoryTargetId>releases</repositoryTargetId></stagingProfile></data></stagingProfiles>")
				case ("GET", "/service/local/staging/profile_repositories") ⇒
					reply(200, stagings.map(s ⇒ s"<stagingProfileRepository><profileId>$profileId</profileId><profileName>${escape(profile)}</profileName><repositoryId>${s.id}</repositoryId><type>${s.state}</type><description>${escape(s.description)}</description></stagingProfileRepository>").mkString("<stagingRepositories><data>", "", "</data></stagingRepositories>"))
				case ("POST", Action("start")) ⇒
					reply(201, s"<promoteResponse><data><stagedRepositoryId>${start(requestData(exchange, "description")).id}</stagedRepositoryId></data></promoteResponse>")
				case ("POST", Action(action)) ⇒
					val id = requestData(exchange, "stagedRepositoryId")
					stagings.find(_.id == id).fold(reply(404, s"No staging repository $id")) { staging ⇒
						action match {
							// Closes at once, with no staging rules run, whereas a real Nexus
							// closes asynchronously and checks signatures and POMs first; any
							// upload therefore closes here.
							case "finish" ⇒ transition(staging, "closed", "close", "repositoryClosed")
							case "promote" ⇒ release(staging)
							// Only forgets the repository and leaves its files under staging/,
							// whereas a real Nexus drop deletes the repository's content.
							case "drop" ⇒ stagings = stagings.filterNot(_ eq staging)
						}
						reply(201)
					}
				case ("GET", Activity(id)) ⇒
					stagings.find(_.id == id).fold(reply(404)) { s ⇒ reply(200, s.activities.map { case (name, event) ⇒
						s"<stagingActivity><name>$name</name><events><stagingActivityEvent><name>$event</name><severity>0</severity><properties><stagingProperty><name>id</name><value>$id</value></stagingProperty></properties></stagingActivityEvent></events></stagingActivity>"
					}.mkString("<list>", "", "</list>")) }
				case _ ⇒ reply(404)
			}
		exchange.sendResponseHeaders(status, if (exchange.getRequestMethod == "HEAD" || body.isEmpty) -1 else body.length)
		if (exchange.getRequestMethod != "HEAD") exchange.getResponseBody.write(body)
		exchange.close()
	}

	private def reply(status:Int, text:String = ""):(Int, Array[Byte]) = (status, text.getBytes("UTF-8"))

	private def openStaging:Option[Staging] = stagings.find(_.state == "open")

	private def stagingFolder(id:String):Path = folder.resolve("staging").resolve(id)

	private def start(description:String):Staging = {
		val staging = Staging(s"${profile.replaceAll("\\W", "")}-${1001 + stagings.size}", description)
		stagings :+= staging
		staging
	}

	private def transition(staging:Staging, state:String, activity:String, event:String):Unit = {
		staging.state = state
		staging.activities :+= (activity → event)
	}

	/** Copies the staged files into the releases folder. */
	private def release(staging:Staging):Unit = {
		val from = stagingFolder(staging.id)
		if (Files.exists(from)) Files.walk(from).iterator.asScala.filter(Files.isRegularFile(_)).foreach { file ⇒
			val to = folder.resolve("releases").resolve(from.relativize(file).toString)
			Files.createDirectories(to.getParent)
			Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING)
		}
		transition(staging, "released", "release", "repositoryReleased")
	}

	/** Serves GET and HEAD of a stored file, and stores a PUT one. */
	private def file(exchange:HttpExchange, method:String, file:Path):(Int, Array[Byte]) = method match {
		case "PUT" ⇒
			Files.createDirectories(file.getParent)
			Files.copy(exchange.getRequestBody, file, StandardCopyOption.REPLACE_EXISTING)
			reply(201)
		case "GET" | "HEAD" if Files.isRegularFile(file) ⇒ (200, Files.readAllBytes(file))
		case _ ⇒ reply(404)
	}

	private def requestData(exchange:HttpExchange, element:String):String =
		DocumentBuilderFactory.newInstance.newDocumentBuilder.parse(exchange.getRequestBody).getElementsByTagName(element).item(0).getTextContent

	private def escape(text:String):String = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
