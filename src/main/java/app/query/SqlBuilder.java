/*
 * Builds a parameterized SELECT from a configured base statement, the request's condition values
 * and configured order-by text. buildWhere walks the configured conditions, turns each usable
 * request value into a placeholder, optionally grouped with alternative or-conditions, and records
 * the bound values in params in placeholder order. toSql joins the pieces, and setParameters binds
 * params to a statement prepared from that text, so the phases rely on the order
 * StatementBuilderRunner calls them.
 */
package app.query;

import com.lhw.qo.query.exception.StatementBuilderException;
import com.lhw.qo.util.MyHashMap;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.util.SqlUtil;
import com.lhw.qo.util.SysPara;
import com.lhw.qo.web.ConCodeValue;
import com.lhw.qo.web.QueryRequestI;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * according to query id (qid),query statement id(statement_id) and query conditions,
 * builds corresponding SQL statement.
 */

public class SqlBuilder implements StatementBuilder {
    QueryConfig config;

    QueryRequestI request;

    String selectClause = null;

    String baseSql = null;

    StringBuffer whereClause = new StringBuffer();

    String groupByClause = null;

    String orderByClause = null;

    ArrayList params = new ArrayList(); // condition values, in the order of their places in the sql

    static Logger logger = Logger.getLogger(SqlBuilder.class.getName());

    public SqlBuilder(QueryConfig config, QueryRequestI request) {
        this.config = config;
        this.request = request;
    }

    public void initSelect() throws Exception {
        selectClause = "";
    }

    /**
     * load main sql statement from configuration
     */
    public void loadStatement() throws Exception {
        baseSql = config.getQueryString(); // load from config

        // A blank statement fails early, naming the query id, before any SQL is assembled.
        if (baseSql == null || baseSql.trim().length() == 0) {
            throw new StatementBuilderException("no statement configured for query " + request.getQid());
        }
    }

    private ArrayList collectOrConditions(QueryConfig config, QueryRequestI request)
    		throws Exception {
        ArrayList or_al = new ArrayList();
        //get or-conditon from configuration

        String or_id = null;
        String or_code = null;
        String or_value = null;
        String or_type  = null;
        String or_expr  = null;

        // Reads up to ten alternative slots: the first uses the plain keys such as or_id, the
        // others add a suffix _1 to _9. A slot is kept only when the request parameter named by
        // its or_id is non-blank and an or_code is configured; buildWhere calls this once per
        // fetched condition.
        for (int i =0; i< 10;i++){
          if(i==0)
             or_id = config.getConditionValue("or_id");
          else
             or_id = config.getConditionValue("or_id_" + i);

          if(i==0)
             or_code = config.getConditionValue("or_code");
          else
             or_code = config.getConditionValue("or_code_" + i);

          if(i==0)
             or_expr = config.getConditionValue("or_expr");
          else
             or_expr = config.getConditionValue("or_expr_" + i);

          if(i==0)
             or_type = config.getConditionValue("or_type");
          else
             or_type = config.getConditionValue("or_type_" + i);

             //get or-condition's value from request
             or_value = null ;
             if(or_id != null)
						    or_value = request.getParameter(or_id);

             if(or_value!=null && or_value.trim().length()>0){
               if(or_code!=null){
                 MyHashMap map = new MyHashMap();
                 map.put("or_id",or_id);
                 map.put("or_code",or_code);
                 map.put("or_value",or_value);
                 map.put("or_type",or_type);
                 map.put("or_expr",or_expr);
                 or_al.add(map);
              }
            }//request parameter has value

         }//for iteration

      return or_al;
    }

    /**
	   * build where clause
     */
public void buildWhere() throws Exception {

      StringBuffer where = new StringBuffer(1000);
      where.append(" ");

     String like_str = " like ";
     boolean first = true; // first condition
     String field_id;
     String code;
     String value;  // the value of the condition

     ArrayList al = new ArrayList();//condition values, kept as request attribute

     // additional condition from configuration
     String additional = config.getValue("additional_con");

       // now get where clause
       config.beginGetCondition();
       String type;
       while ((config.fetchOneCondition()) != null) {
         boolean havOr = false;
         type = config.getConditionType();
         ArrayList or_al = null;

         code = config.getConditionValue("statement_code");
         code = replaceOperators(code);
         or_al = collectOrConditions(config,request);
       if (or_al.size()>0)
            havOr = true;

         // A condition without a type fails the whole build.
         if (type == null) {
          throw new StatementBuilderException(" StatementBuilderForV getCondition\u2019s type null error!");
         }

         // The request parameter name is the condition id, or the condition code when no id is
         // configured.
         if (config.getConditionId() == null)
           field_id = config.getConditionCode();
         else
           field_id = config.getConditionId();

         // get field value from request
         value = request.getParameter(field_id);
         // Request values also go through operator replacement, so a value containing ' lt ' is
         // bound with ' < ' instead.
         value = replaceOperators(value);

         if (value == null || value.trim().length() <= 0) {
           continue;
         } else{
           // Every non-blank value is recorded for the con_al attribute, even when the checks
           // below leave it out of the SQL.
           al.add(new ConCodeValue(field_id, value));
          // A value of just '%' is skipped, and so is a '%' value on a numeric, int or long
          // condition, since such a wildcard can't be bound as a number.
          if(!((value.lastIndexOf("%")!=-1 //if "%" on numeric field ,we skip it
                   &&
                   (type.equalsIgnoreCase("numeric")
                   || type.equalsIgnoreCase("int")
                   || type.equalsIgnoreCase("long")
                   )
                   )
              ||(value.trim().length()==1
                 && value.lastIndexOf("%")!=-1  //if "%" as a cond,we skip it

               )
              )
          ){

         // The or-group opens with '(' after 'where' for the first written condition and with ' (
         // ' after ' and ' for later ones, and is closed after its alternatives.
         if (first) {
           where.append("where ");//First condition will be after "where"
           if(havOr)
              where.append("("); //begin of group or
         }

         if (!first)
           where.append(" and ");

         if(havOr && !first)
            where.append(" ( "); //begin of group or

         //append condition_code
         if (code != null)
           where.append(code);
         else
           where.append(config.getConditionCode());


         // Any '%' in the value switches the operator to ' like ', whatever expression is
         // configured.
         if (value.lastIndexOf("%") != -1) //check contains "%" in the value
          where.append(like_str); //append like
          else where.append(config.getConditionExpr()); //append condition expr


         // append value as a parameter
         if(type.equalsIgnoreCase("datetime")){
          // Slashes and backslashes in datetime values become dashes before binding.
          value = value.replace('/','-');
          value = value.replace('\\','-');
         }

         where.append("?");
         // With name = 'Jo%' (char) and age = '30' (int), the text reads 'where <name code> like ?
         // and <age code><age expr>?' and params holds 'Jo%' then BigDecimal 30.
         params.add(parameterFor(type, value));

         if(havOr){

          for(int j = 0 ; j<or_al.size() ;j++){
             MyHashMap map = (MyHashMap)or_al.get(j);
             String _or_value = map.get2("or_value");
             // An alternative whose value is only '%' adds nothing; if all are skipped the group
             // is just the main condition in parentheses.
             if(_or_value.equals("%")) continue;
             where.append(" or  ");
             where.append(map.get2("or_code"));

             if (_or_value.lastIndexOf("%") != -1) //check contains "%" in the value
               where.append(like_str); //append like
             else
               where.append(map.get2("or_expr")); //append condition expr

          if(map.get2("or_type").equalsIgnoreCase("datetime")){
            _or_value = _or_value.replace('/','-');
            _or_value = _or_value.replace('\\','-');
          }

             where.append("?");
             // Alternative values go into params right after their own placeholder, keeping params
             // aligned with the '?' order.
             params.add(parameterFor(map.get2("or_type"), _or_value));
           }//
             where.append(")"); // end of group or
          }//has or-condition

         first = false;
         }//else of "%"
         }//else
       }

       config.endGetCondition();
       //keep value for query_id
       al.add(new ConCodeValue("query_id", request.getQid()));

      // The recorded values, ending with query_id, are left on the request as attribute con_al.
      request.setAttribute("con_al",al);

       // additional_con is added as literal text after operator replacement, not as a parameter;
       // the leading space in where makes the trim check necessary to tell whether any condition
       // was written.
       if (additional != null && additional.trim().length() > 0) {

        additional = replaceOperators(additional);
         if (where.toString().trim().length() == 0)
           whereClause.append(" where ").append(additional);
         else
           whereClause.append(where.toString()).append(" and ").append(additional);
       }else{
           whereClause.append(where.toString());
      }

   }

    public void initGroupBy() throws Exception {
        groupByClause = "";
    }

    public void loadOrderBy() throws Exception {
        orderByClause = config.getOrderByString(); // load from config file
    }

    public String toSql() throws Exception {

      String _dbtype = SysPara.dbType;
      StringBuffer sb = new StringBuffer(256);

      sb.append(selectClause).append(baseSql).append(whereClause).append(groupByClause)
          .append(orderByClause);
      // Access gets the text unchanged and MSSQL gets it through the SqlUtil rewrites, so only
      // other database types honour _lockread_.
      if(_dbtype !=null && _dbtype.equalsIgnoreCase("access"))
       return sb.toString();

      if(_dbtype !=null && _dbtype.equalsIgnoreCase("mssql")){
       return SqlUtil.a2sql4int(SqlUtil.a2sql4mid(SqlUtil.a2sql4null(sb.toString())));
      }

     // A request parameter _lockread_ equal to 'true', in any letter case, appends ' for update '.
     if(request.getParameter("_lockread_")!=null
        && request.getParameter("_lockread_").equalsIgnoreCase("true"))
         return sb.append(" for update ").toString();

return sb.toString();
}


  private String quoteFor(String type) {
    String s = null;
    // Only char, datetime and text count as quoted; every other type, known or not, gets a space.
    if (type.equalsIgnoreCase("char")
        ||type.equalsIgnoreCase("datetime")
        ||type.equalsIgnoreCase("text")) {
      s = "'";
    } else if (type.equalsIgnoreCase("numeric") || type.equalsIgnoreCase("double") ||
               type.equalsIgnoreCase("int") || type.equalsIgnoreCase("long")) {
      s = " ";
     } else {
      s = " ";
     }
    return s;
  }

  /**
   * a condition value as its parameter: quoted types as text, the others as numbers
   */
  private Object parameterFor(String type, String value) {
    // A non-numeric value for an unquoted type makes BigDecimal throw NumberFormatException, which
    // ends buildWhere; surrounding spaces are trimmed first.
    if (quoteFor(type).equals("'"))
      return value;
    return new BigDecimal(value.trim());
  }

  /**
   * binds the condition values to the sql's parameters
   */
  public void setParameters(PreparedStatement statement) throws SQLException {
    // JDBC indices start at 1; the statement must be prepared from this same builder's toSql,
    // after buildWhere.
    for (int i = 0; i < params.size(); i++)
      statement.setObject(i + 1, params.get(i));
  }


private String replaceOperators(String value)
{
       if(value==null) return null ;

       // Operators need a space on each side: 'a ge 5' becomes 'a >= 5', but a trailing 'ge' is
       // kept.
       return value.replaceAll(" le "," <= ")
                   .replaceAll(" ge "," >= ")
                   .replaceAll(" lt "," < ")
                   .replaceAll(" gt "," > ")
                   .replaceAll(" ne "," <> ");
}


}
