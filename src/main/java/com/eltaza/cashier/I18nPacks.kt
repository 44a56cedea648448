package com.eltaza.cashier

/**
 * 8 语词包 map 的懒初始化：`{zh:zhPack, en:enPack, ja:jaPack, ko:koPack, ar:arPack, es:esPack, fr:frPack, de:dePack}`。
 */
private object I18nPacks : () -> Map<String, Map<String, String>> {
    /**
     * Keys are language codes; each call invokes all eight pack builders and returns a new map.
     */
    override fun invoke(): Map<String, Map<String, String>> = mapOf("zh" to I18n.zhPack(), "en" to I18n.enPack(), "ja" to I18n.jaPack(), "ko" to I18n.koPack(), "ar" to I18n.arPack(), "es" to I18n.esPack(), "fr" to I18n.frPack(), "de" to I18n.dePack())
}
