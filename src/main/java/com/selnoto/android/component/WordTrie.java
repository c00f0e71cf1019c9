/*
 * Finds occurrences of a fixed set of words in text, using a character trie built from nested
 * maps. Each node maps a Character to its child node and holds an "isEnd" entry, which is "1"
 * where a word ends and "0" otherwise. findMatches walks the trie along the input, records the
 * start and end of each word it completes, and after a dead end restarts one character past the
 * start of the partial match.
 */
package com.selnoto.android.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordTrie {

    /**
     * A raw map whose keys are Character children plus the String key "isEnd"; the root has no
     * isEnd entry.
     */
    private Map trie;

    public WordTrie(Collection<String> words) {
        if (words != null) {
            buildTrie(words);
        } else {
            this.trie = new HashMap();
        }
    }

    /**
     * Replaces any existing trie. Words with a common prefix share nodes: "ab" and "ac" share the
     * 'a' node, whose isEnd stays "0".
     */
    public void buildTrie(Collection<String> words) {
        // With a null collection the constructor skips this and starts from an empty trie
        // instead.
        this.trie = new HashMap(words.size());

        Map trie, child;
        Object o;
        char c;
        for (String w : words) {
            trie = this.trie;

            for (int i = 0; i < w.length(); i++) {
                c = w.charAt(i);
                o = trie.get(c);

                if (o != null) {
                    trie = (Map) o;
                } else {
                    child = new HashMap();
                    child.put("isEnd", "0");
                    trie.put(c, child);
                    trie = child;
                }

                // Marks the word's last node as an end, even when that node also has children, as
                // the node for "ab" does when "abc" is present. An empty word adds nothing.
                if (i == w.length() - 1) {
                    trie.put("isEnd", "1");
                }
            }
        }
    }

    /**
     * Each match is a map with Integer "start" and "end", both inclusive, and "length" equal to
     * end minus start, which is one less than the word's length. For example, "cat" in "a cat"
     * gives start 2, end 4 and length 2. With matchOne set, only the first match is returned.
     */
    public List<Map> findMatches(String input, boolean matchOne) {
        List<Map> matches = new ArrayList<Map>();

        Map trie = this.trie;
        Object o;
        char c;
        int begin = -1;

        for (int i = 0; i < input.length(); i++) {
            c = input.charAt(i);
            o = trie.get(c);

            if (o != null) {
                trie = (Map) o;
            } else {
                // 匹配中断，从起始字符的下一个位置重新查找
                if (begin != -1) {
                    // Setting i to begin makes the loop's i++ resume at begin + 1.
                    i = begin;
                    begin = -1;
                    trie = this.trie;
                    continue;
                }
                // With no partial match the current character is looked up from the root; a broken
                // partial match restarts one character after its start, so "aab" still finds "ab".
                trie = (Map) this.trie.get(c);
            }

            // trie can be null only when no partial match was active and c begins no word.
            if (trie != null) {
                if (begin == -1) {
                    begin = i;
                }
            } else {
                // A character that begins no word is skipped, and the scan stays at the root.
                trie = this.trie;
                begin = -1;
                continue;
            }

            if ("1".equals(trie.get("isEnd"))) {// 结束
                Map match = new HashMap();
                match.put("start", begin);
                match.put("end", i);
                match.put("length", i - begin);
                matches.add(match);

                if (matchOne) {
                    break;
                }

                // A node whose only key is isEnd has no children, so the match cannot grow and the
                // scan resets to the root. Otherwise it keeps going, which lets both "ab" and
                // "abc" match in "abc".
                if (trie.size() == 1) {
                    begin = -1;
                    trie = this.trie;
                }
            }
        }

        return matches;
    }
}
