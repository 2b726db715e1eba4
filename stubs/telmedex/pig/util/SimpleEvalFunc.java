/*
 * Stand-in for DataFu's SimpleEvalFunc (telmedex.pig.util.SimpleEvalFunc): an EvalFunc whose
 * subclass declares a public call(...) method taking the tuple's fields as arguments. Unlike
 * DataFu's, it hands the fields to call(...) as they come, so a Number parameter takes any number.
 */
package telmedex.pig.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

public abstract class SimpleEvalFunc<T> extends EvalFunc<T> {
    private Method call;

    @SuppressWarnings("unchecked")
    @Override
    public T exec(Tuple input) throws IOException {
        int n = input == null ? 0 : input.size();
        if (call == null || call.getParameterTypes().length != n) {
            call = findCall(n);
        }
        Object[] args = new Object[n];
        for (int i = 0; i < n; i++) {
            args[i] = input.get(i);
        }
        try {
            return (T) call.invoke(this, args);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(getClass().getName() + ".call cannot take " + input, e);
        } catch (InvocationTargetException e) {
            throw new IOException(getClass().getName() + ".call failed on " + input, e.getCause());
        }
    }

    private Method findCall(int arity) throws IOException {
        for (Method m : getClass().getMethods()) {
            if (m.getName().equals("call") && m.getParameterTypes().length == arity) {
                return m;
            }
        }
        throw new IOException(getClass().getName() + " has no public call method of " + arity + " arguments");
    }
}
