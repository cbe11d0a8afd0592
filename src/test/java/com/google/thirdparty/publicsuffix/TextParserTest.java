package com.google.thirdparty.publicsuffix;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The app's copy of Guava's public-suffix trie parser. */
public class TextParserTest {
    @Test
    public void parsesNestedSuffixesWithTheirTypes() {
        // "uk" with registry children "co.uk" and "ac.uk", then "com" whose child "blogspot.com" is private.
        ImmutableMap<String, PublicSuffixType> suffixes = TextParser.parse("ku!.oc?.ca??moc!.topsgolb,?");
        // ImmutableMap equality ignores entry order, so this checks only which suffixes were found
        // and their types.
        assertEquals(ImmutableMap.of(
                "uk", PublicSuffixType.REGISTRY,
                "co.uk", PublicSuffixType.REGISTRY,
                "ac.uk", PublicSuffixType.REGISTRY,
                "com", PublicSuffixType.REGISTRY,
                "blogspot.com", PublicSuffixType.PRIVATE), suffixes);
    }
}
