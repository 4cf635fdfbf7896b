// Stand-in for Brigadier's Suggestions: a de-duplicated list of suggestions, sorted ignoring case.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion suggestion : suggestions) unique.putIfAbsent(suggestion.getText(), suggestion);
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(List.copyOf(sorted));
    }
}
