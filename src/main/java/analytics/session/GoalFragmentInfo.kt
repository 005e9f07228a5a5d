/*
 * Holds a goal fragment's names, fragment id and activity. Equality and hashing use actualName,
 * fragmentId and activityName only. Two instances that differ only in the nullable name are
 * therefore equal and collapse in sets and map keys.
 */
package analytics.session

data class GoalFragmentInfo(
    val actualName: String,
    val obfuscatedName: String?,
    val fragmentId: String,
    val activityName: String) {

    /**
     * These aliases return the constructor values unchanged.
     */
    val className get() = actualName
    val otherClassName get() = obfuscatedName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GoalFragmentInfo
        if (actualName != other.actualName) return false
        if (fragmentId != other.fragmentId) return false
        if (activityName != other.activityName) return false
        return true
    }

    override fun hashCode(): Int {
        var result = actualName.hashCode()
        result = 31 * result + fragmentId.hashCode()
        result = 31 * result + activityName.hashCode()
        return result
    }
}
