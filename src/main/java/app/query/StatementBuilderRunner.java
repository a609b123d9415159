package app.query;

/**
 * run all methods of StatementBuilder
 * generate Statement.
 */

public class StatementBuilderRunner {
	private StatementBuilder builder;

	/**
	 * set a sql-builder
	 */
	public StatementBuilderRunner(StatementBuilder builder) {
		this.builder = builder;
	}

	/**
	 * call all methods of builder to generate sql statement.
	 */
	public void build() throws Exception {
		builder.initSelect();
		builder.loadStatement();
		builder.buildWhere();
		builder.initGroupBy();
		builder.loadOrderBy();
	}

}
