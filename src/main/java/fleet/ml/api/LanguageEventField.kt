/*
 * Declares an event field carrying a language ID, validated by the custom rule named in
 * customRuleId.
 */
package fleet.ml.api

import com.jetbrains.ml.features.api.logs.CustomRuleEventField
import fleet.api.workspace.document.LanguageId

class LanguageEventField(override val name: String, override val lazyDescription: () -> String?) :
  CustomRuleEventField<LanguageId>(name, lazyDescription) {

  companion object {
    val customRuleId: String = "{util#lang}"
  }
}
