/*
 * Stand-in for the experiment engine's executor (com.linkedin.lix.executor.IExecutor), which no
 * registry serves: tests are set by key and asked for a member's treatment.
 */
package com.linkedin.lix.executor;

public interface IExecutor {
    void setTest(String testKey, Integer hashId, String dsl, String defaultTreatment);

    boolean isSimple(String testKey);

    String treatment(Integer memberId, String testKey);
}
