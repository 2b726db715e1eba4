/*
 * Stand-in for the experiment engine (com.linkedin.lix.executor.ExecutorFactory), which no registry
 * serves and which is not rebuilt: its executor keeps the tests it is given, takes each as simple
 * and gives every member in range the test's default treatment, without evaluating the DSL.
 */
package com.linkedin.lix.executor;

import java.util.HashMap;
import java.util.Map;

public class ExecutorFactory {
    public static IExecutor create(final IEUCProvider provider) {
        return new IExecutor() {
            private final Map<String, String> defaults = new HashMap<String, String>();

            @Override
            public void setTest(String testKey, Integer hashId, String dsl, String defaultTreatment) {
                defaults.put(testKey, defaultTreatment);
            }

            @Override
            public boolean isSimple(String testKey) {
                return defaults.containsKey(testKey);
            }

            @Override
            public String treatment(Integer memberId, String testKey) {
                if (memberId == null || memberId < 0 || memberId > provider.getMaxMemberId()) {
                    return null;
                }
                return defaults.get(testKey);
            }
        };
    }
}
