// Stand-in for the host program's language id of a document.
package fleet.api.workspace.document

data class LanguageId(val name: String)
