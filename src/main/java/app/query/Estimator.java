package app.query;

import java.util.HashMap;

/**
 * adds forecast rows for the periods after the result's last one.
 */
public interface Estimator {
    public abstract HashMap estimate(HashMap result) throws Exception;
}
