// The host program's part, and no more: scores two paths, then reports the score as an event.
package fleet.ml.api.example

import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.ml.features.api.logs.DoubleEventField
import com.jetbrains.ml.features.api.logs.EventPair
import fleet.api.workspace.document.LanguageId
import fleet.ml.api.FuzzyResolveModel
import fleet.ml.api.LanguageEventField
import fleet.ml.api.MLApiFusEventRegister
import kotlin.system.exitProcess

suspend fun main(args: Array<String>) {
  // Exactly four arguments are needed; any other count prints the usage line and exits with status
  // 2 before the model is loaded.
  if (args.size != 4) {
    System.err.println("usage: <file1> <file2> <separator> <language id>")
    exitProcess(2)
  }
  // Destructuring the array takes the four arguments in order, so the separator is the third
  // argument and the language id the fourth.
  val (file1, file2, separator, languageName) = args
  // Index 1 of the result is the match probability, which is the value logged below.
  val probas = FuzzyResolveModel.default().predict(file1, file2, separator)
  println("probabilities: $probas")

  val group = EventLogGroup("ml.api", 1)
  val language = LanguageEventField("language") { "language of the files" }
  val probability = DoubleEventField("match_probability") { "probability that the paths name the same file" }
  // Registering stores the event's scheme in group.registered, and the returned logger appends
  // each logged event to group.logged; both are printed below.
  val logger = MLApiFusEventRegister(group).registerEvent("fuzzy_resolve", listOf(language, probability))
  // The language name is wrapped as a LanguageId, which the logger records as its name.
  logger.log(listOf(EventPair(language, LanguageId(languageName)), EventPair(probability, probas[1])))
  println("registered: ${group.registered}")
  println("logged: ${group.logged}")
}
