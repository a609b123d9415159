/*
 * Contract for turning a query result map into a list of rows.
 */
package app.query;

import java.util.ArrayList;
import java.util.HashMap;

public interface RowBuilder {
    public abstract ArrayList buildRows(HashMap hm) throws Exception;
}
