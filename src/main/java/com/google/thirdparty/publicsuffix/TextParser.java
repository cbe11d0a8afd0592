/*
 * Decodes a compact trie text into a map from reversed paths to PublicSuffixType. parse calls
 * parseGroup on each top-level node. parseGroup reads a label up to a marker character, pushes its
 * reversed text onto a shared stack of parts, and records an entry when the marker carries a type.
 * It then recurses into children until a closing marker and pops its part before returning.
 */
package com.google.thirdparty.publicsuffix;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

@GwtCompatible
final class TextParser {
    private static final Joiner joiner = Joiner.on("");

    private static CharSequence reverse(CharSequence text) {
        return new StringBuilder(text).reverse();
    }

    /**
     * Each key is a node's full path written backwards. For example, "ab&cd??" yields one entry,
     * "dcba", mapped to PublicSuffixType.fromCode('?').
     */
    static ImmutableMap<String, PublicSuffixType> parse(CharSequence input) {
        ImmutableMap.Builder<String, PublicSuffixType> map = ImmutableMap.builder();
        final int length = input.length();
        int index = 0;

        while (index < length) {
            index += parseGroup(Lists.newLinkedList(), input, index, map);
        }
        return map.build();
    }

    // Reads one node starting at start, recursing into its children, and returns the number of characters consumed.
    private static int parseGroup(
            List<CharSequence> parts, CharSequence input, int start, ImmutableMap.Builder<String, PublicSuffixType> map) {
        final int length = input.length();
        int index = start;
        char splitter = 0;
        // Stops at the next of the five markers. If none is found, index ends at length and
        // splitter holds the last character read.
        for (; index < length; ++index) {
            splitter = input.charAt(index);
            if (splitter == '&' || splitter == '?' || splitter == '!' || splitter == ':' || splitter == ',') {
                break;
            }
        }
        CharSequence previous = reverse(input.subSequence(start, index));
        // Parts are prepended, so the joined key puts the deepest reversed label first. For
        // "ab&cd?" this gives "dc" then "ba", making "dcba".
        parts.add(0, previous);
        if (splitter == '!' || splitter == '?' || splitter == ':' || splitter == ',') {
            String key = joiner.join(parts);
            // A node with an empty joined key, such as one whose marker comes first, adds no
            // entry.
            if (key.length() > 0) {
                map.put(key, PublicSuffixType.fromCode(splitter));
            }
        }


        // Skips the marker character.
        index += 1;


        // '&', '!' and ':' open children, while '?' and ',' end the node without children.
        if (splitter != '?' && splitter != ',') {
            while (index < length) {
                index += parseGroup(parts, input, index, map);

                // After a child, '?' or ',' at index closes this group and is consumed. Any other
                // character starts another child.
                char breaker = input.charAt(index);
                if (breaker == '?' || breaker == ',') {
                    index += 1;
                    break;
                }
            }
        }


        // Pops this node's label so that sibling nodes see only their ancestors.
        parts.remove(0);

        // The count includes the markers consumed. For "ab&cd??", the outer call returns 7 and the
        // inner one returns 3.
        return index - start;
    }
}
