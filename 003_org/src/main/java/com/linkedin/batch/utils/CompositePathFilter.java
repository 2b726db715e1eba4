package com.linkedin.batch.utils;

import java.util.LinkedList;
import java.util.List;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;

/**
 * A {@code org.apache.hadoop.fs.PathFilter} that applies a chain
 * of other {@code PathFilter}s.  To accept a path, all of
 * the filters in the chain must accept the path.
 */
public class CompositePathFilter implements PathFilter {
    /** 
     * A builder object for {@code CompositePathFilter}s.
     */
    public static class Builder  {
        /**
         * Order matters: accept() runs the filters front to back and stops at the first rejection,
         * so push_front puts a filter ahead of all earlier ones.
         */
        private List<PathFilter> filters = new LinkedList<PathFilter>();

        /**
         * Create a new builder with no filters yet.
         */
        public Builder() {
        }
        
        /**
         * Add a filter to the back of the filter chain. 
         * @param pf a {@code PathFilter}
         * @return this builder
         */
        public Builder push_back(PathFilter pf) {
            // Asserts run only with -ea; otherwise a null is stored and accept() throws
            // NullPointerException when it reaches it.
            assert pf != null;
            filters.add(pf);
            return this;
        }
        
        /**
         * Add a filter to the front of the filter chain. 
         * @param pf a {@code PathFilter}
         * @return this builder
         */
        public Builder push_front(PathFilter pf) {
            assert pf != null;
            filters.add(0, pf);
            return this;
        }        
        
        /**
         * Synonym for <code>push_back</code>
         * @param pf a {@code PathFilter}
         * @return this builder
         */
        public Builder chain(PathFilter pf) {
            return push_back(pf);
        }
        
        /**
         * Build the filter that has been specified in this builder.
         * @return a {@code PathFilter}
         */
        public PathFilter build() {
            // The built filter keeps its own copy of the list, so filters pushed later do not
            // apply to filters already built.
            return new CompositePathFilter(new LinkedList<PathFilter>(filters));
        }
    }
    
    protected List<PathFilter> filters;

    protected CompositePathFilter(List<PathFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(Path p) {
        // An empty chain accepts every path.
        for (PathFilter pf : filters) {
            assert pf != null;
            if (!pf.accept(p)) {
                return false;
            }
        }
        return true;
    }
}
