/*
 * Stand-in for the experiment engine's member-context provider (com.linkedin.lix.executor.IEUCProvider),
 * which no registry serves: what an executor may ask about a member.
 */
package com.linkedin.lix.executor;

import java.util.Map;
import java.util.Set;

public interface IEUCProvider {
    Map<String, Object> getEuc(Integer id);

    Set<Integer> getAtLinkedinIds();

    Integer getMaxMemberId();
}
