/*
 * Counts how many generations up the parent links the second UUID sits above the first, searching
 * breadth-first. It gives 0 when the two are equal, either is null, or no match turns up within
 * eight generations.
 */
package com.ralsaria.mcasocial.social;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

final class FamilyGeneration {
    private FamilyGeneration() {}

    static int distance(UUID first, UUID second, Function<UUID, List<UUID>> parents) {
        if (first == null || second == null || first.equals(second)) return 0;
        Set<UUID> seen = new HashSet<>();
        seen.add(first);
        Set<UUID> current = Set.of(first);
        for (int generation = 1; generation <= 8 && !current.isEmpty(); generation++) {
            Set<UUID> next = new HashSet<>();
            for (UUID person : current) for (UUID parent : parents.apply(person)) {
                if (second.equals(parent)) return generation;
                // Null parents are skipped, and seen keeps shared or looping ancestry from being
                // expanded twice. A grandparent is found at generation 2.
                if (parent != null && seen.add(parent)) next.add(parent);
            }
            current = next;
        }
        return 0;
    }
}
