package app.query;

/**
 * an interface that defines six actions need for
 * generating an sql.
 */
public interface StatementBuilder {
    public abstract void initSelect() throws Exception;
    public abstract void loadStatement() throws Exception;
    public abstract void buildWhere() throws Exception;
    public abstract void initGroupBy() throws Exception;
    public abstract void loadOrderBy() throws Exception;
    public abstract String toSql() throws Exception;
}
