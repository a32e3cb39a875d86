/*
 * Orders folders by ascending level, so lower levels sort first and equal levels compare as 0.
 */
package com.valdelix.economiaemail.service

/** Sorts folders by their level. */
class FolderLevelComparator : Comparator<com.valdelix.economiaemail.model.Folder> {
    override fun compare(folderA: com.valdelix.economiaemail.model.Folder, folderB: com.valdelix.economiaemail.model.Folder): Int = compareValues(folderA.level, folderB.level)
}
