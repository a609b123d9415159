package app.query;

import com.lhw.qo.util.MyHashMap;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryRequestI;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * used in the case of need transform value in database record<br>
 * need add attribute "nformat" in the corresponding field
 * section of the configuration file<br>.
 * example: <br>
 * <blockquote><pre>
 *  <nformat>0.00</nformat>
 *  &lt;br&gt;
 *  <nformat>%</nformat>
 * </pre></blockquote>
 */
public class ResultFormatter implements RowBuilder{
  QueryConfig config;
  QueryRequestI request;
  Connection connection;

  static Logger logger = Logger.getLogger(ResultFormatter.class.getName());

  public ResultFormatter(QueryConfig config,QueryRequestI request,Connection connection){
    this.config = config;
    this.request = request;
    this.connection = connection;

  }

/*
  * override
  */
  public ArrayList buildRows(HashMap rlt) throws Exception{
    formatValues(rlt);
    ArrayList al = new ArrayList();
    for(int j = 0;j<rlt.size();j++){
      al.add(rlt.get(String.valueOf(j)));
     }
    return al;
  }

/*
  * the main method for value format
  */
private void formatValues(HashMap rlt) throws Exception {

  ArrayList list = (ArrayList) rlt.get("0");

    String nformat;
        config.beginGetField();
    while ((config.fetchOneField()) != null) {
        nformat = config.getFieldValue("nformat");
        if(nformat==null) continue; //get "nformat" attribute from the field

                for(int j = 0;j<list.size();j++){
                  MyHashMap hm = (MyHashMap)list.get(j);
                  String v = hm.get(config.getFieldCode());
                  if(v.equals("&nbsp;")) v = "0";

                  if(nformat.equals("0")
                     ||nformat.equals("0.")
                     ||nformat.equals("0.00")
                     ||nformat.equals("0.000" )
                     ||nformat.equals("0.0000")
                     ||nformat.equals("0.00000")
                     ||nformat.equals("0.000000")
                     ||nformat.equals("0.0000000")
                     ||nformat.equals("0.00000000")){
                     v = new DecimalFormat(nformat).format(Double.valueOf(v).doubleValue());

                       hm.put(config.getFieldCode(),v);
                     }

             //for percent
                   if(nformat.equals("%") ) {
                        v = new DecimalFormat("0.00").format(Double.valueOf(v).doubleValue()*100);
                        hm.put(config.getFieldCode(),new StringBuffer(String.valueOf(v)).append("%").toString());
                    }
                  }//for one record

    }//while one field


    config.endGetField();

  }

}
