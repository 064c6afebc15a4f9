package dev.garroren.florisboard.ime.nlp.latin

/** A prefix tree of words with their frequencies. */
class TrieNode {
    private val children = HashMap<Char, TrieNode>()
    private var frequency = -1

    fun insert(word: String, freq: Int) {
        var node = this
        for (c in word) node = node.children.getOrPut(c) { TrieNode() }
        node.frequency = freq
    }

    /** Up to [limit] words starting with [prefix], most frequent first, as word to frequency pairs. */
    fun findByPrefix(prefix: String, limit: Int): List<Pair<String, Int>> {
        var node = this
        for (c in prefix) node = node.children[c] ?: return emptyList()
        val found = mutableListOf<Pair<String, Int>>()
        node.collect(StringBuilder(prefix), found)
        return found.sortedByDescending { it.second }.take(limit)
    }

    private fun collect(word: StringBuilder, out: MutableList<Pair<String, Int>>) {
        if (frequency >= 0) out.add(word.toString() to frequency)
        for ((c, child) in children) {
            word.append(c)
            child.collect(word, out)
            word.setLength(word.length - 1)
        }
    }
}
