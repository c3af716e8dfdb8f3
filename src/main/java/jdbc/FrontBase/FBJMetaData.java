/*
 * Parses one '$'-separated server reply into a key/value table and exposes typed getters over it,
 * defaulting when a key is absent. The constructor fills the table first, then derives column
 * metadata from the "meta" entry and primary-key names from the entry under the empty key. Replies
 * can be chained through a vector that the index methods walk, with this object standing in as the
 * single entry while no vector is set. close releases the table, the raw bytes, the chained
 * entries and the column objects, so no getter that reads the table may be called after it.
 */
package jdbc.FrontBase;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/* This class is used to store the meta data coming back from a query.
Inside each meta data object is a list of values that are accessed by the
getValueForKey method. There are also various methods that return standard
values like query execution time. Finally there is a vector of metaData objects
that can be walked with metaDataAtIndex.
*/
class FBJMetaData {

/**
 * Stays null when the reply has no "meta" entry; hasColumns and findColumn test for that.
 */
private FBJColumnMetaData columnMetaData[];

private Hashtable values;

private byte rawData[];

Vector metaDataArray,primaryKey;


protected FBJMetaData(String resultString){
    // The first component is always stored as the error class, whatever it contains.
    Vector comps=FBJUtils.componentsSeparatedByChar(resultString,'$');
    values=new Hashtable(comps.size());
    values.put("errorClass",comps.elementAt(0));

    for(int i=1;i<comps.size();i++){
        String arg=(String)comps.elementAt(i);
        int index=arg.indexOf('=');
        // Splits at the first '=', so "msg=a=b" stores "a=b" under "msg"; components without '='
        // are dropped and a repeated key keeps its last value.
        if(index!=-1) values.put(arg.substring(0,index),arg.substring(index+1,arg.length()));
    }

    // Must run after the table is filled, because it reads and writes entries of that same table.
    buildColumnMetaData((String)values.get("meta"));
    primaryKey=buildPrimaryKey((String)values.get(""));
    }

protected FBJColumnMetaData getColumn(int index){
    return columnMetaData[index];
    }

protected int getColumnCount(){
    Object obj=values.get("columnCount");
    // Integer.parseInt throws NumberFormatException if the stored text is not a whole number; the
    // same holds for the other numeric getters.
    return obj!=null?Integer.parseInt((String)obj):0;
    }

protected int getErrorCount(){
    Object obj=values.get("errors");

    return obj!=null?Integer.parseInt((String)obj):0;
    }

protected int getBatchSize(){
    Object obj=values.get("bsize");

    return obj!=null?Integer.parseInt((String)obj):0;
    }

protected int getRowIndex(){
    Object obj=values.get("rindex");

    // Defaults to -1 instead of 0, so callers can tell a missing row index from index zero;
    // getRowCount does the same.
    return obj!=null?Integer.parseInt((String)obj):-1;
    }

protected int getRowCount(){
    Object obj=values.get("rows");

    return obj!=null?Integer.parseInt((String)obj):-1;
    }

protected String getMessage(){
    return (String)values.get("msg");
    }

protected String getExecutionTime(){
    return (String)values.get("time");
    }

protected String getFetchHandle(){
    return (String)values.get("fhandle");
    }

protected String getStatementHandle(){
    return (String)values.get("shandle");
    }
    
protected String getStatementType(){
    return (String)values.get("");
    }

protected String getBlobHandle(){
    String blobHandle=(String)values.get("bhandle");

    // A present handle is wrapped in @'…', for example "7" becomes "@'7'"; null is passed through.
    return (blobHandle==null)?blobHandle:new StringBuffer().append("@'").append(blobHandle).append("'").toString();
    }

protected String getErrorClass(){
    return (String)values.get("errorClass");
    }

protected String getCatalogName(){
    return (String)values.get("catalogName");
    }

protected String getValueForKey(String key){
    return (String)values.get(key);
    }

protected void setRawData(byte[] rawData){
   this.rawData=rawData;
   }

protected byte[] getRawData(){
    return rawData;
    }

/**
 * Returns a 1-based position to match JDBC column numbering, comparing labels case-insensitively;
 * the first match wins, and -1 means no match or no columns.
 */
protected int findColumn(String columnName){
    if(columnMetaData==null)
       return -1;

    for(int i=0;i<columnMetaData.length;i++)
         if(columnName.equalsIgnoreCase(columnMetaData[i].getLabelName()))
            return i+1;

    return -1;
    }

protected void close(){

    rawData=null;
    primaryKey=null;
    values=null; // GC.

    if(metaDataArray!=null){
        for(int i=0;i<metaDataArray.size();i++){
            FBJMetaData md=(FBJMetaData)metaDataArray.elementAt(i);
            // Skips itself so that a chain that includes this object does not close it
            // recursively.
            if(md!=this)
               md.close();
            }
        metaDataArray.removeAllElements();
        metaDataArray=null;
        }

    if(columnMetaData!=null){
        for(int i=0;i<columnMetaData.length;i++){
            columnMetaData[i].close();
            columnMetaData[i]=null;
            }
        columnMetaData=null;
        }
    }

/** This returns a vector of Strings that contains the names of table columns
    making up the primary key.
**/
protected Vector buildPrimaryKey(String str){
    if(str==null)
       return null;

    // Drops two characters from each end, then splits on any run of '"' or ',' characters:
    // ("ID","NAME") becomes ID","NAME, which yields ID and NAME.
    StringTokenizer st=new StringTokenizer(str.substring(2,str.length()-2),"\",\"");
    Vector keys=new Vector(st.countTokens());

    while(st.hasMoreTokens())
        keys.add(st.nextToken());

    return keys;
   }
   
protected void buildColumnMetaData(String str){
    if(str==null)
       return;
    
    int i,j,spos;

    // format is count, catalog, then one parenthesized group per column.
    i=str.indexOf(',');
    // Skips the opening character: for (2,"CAT",(a),(b)) the comma is at 2, so the count is "2".
    values.put("columnCount",str.substring(1,i));

    // catalogName
    spos=(i+=2);
    i=str.indexOf('"',i);
    // Reads up to the closing quote at 7, giving "CAT".
    values.put("catalogName",str.substring(spos,i));

    // meta
    spos=(i+=2);
    // getColumnCount re-reads the count stored just above, so that entry must already hold the
    // number.
    columnMetaData=new FBJColumnMetaData[getColumnCount()];
    for(i=0;i<getColumnCount();i++){
        j=str.indexOf(')',spos);
        // Each column's text runs through its closing ')', for example "(a)" at 9..11; the next
        // group starts two characters later, past the comma.
        columnMetaData[i]=new FBJColumnMetaData(str.substring(spos,j+1));
        spos=j+2;
        }
    } // end buildColumnMetaData

protected boolean hasColumns(){
    return columnMetaData!=null;
    }

protected boolean hasErrors(){
     if(getErrorCount()==0)
        return false;

     return getErrorClass().charAt(4)!='3';
     }

protected boolean hasWarnings(){
     if(getErrorCount()==0)
        return false;

     return (getErrorClass().charAt(4)!='3')||(getErrorClass().charAt(4)!='4');
     }
     
protected void takeValuesFrom(FBJMetaData md){
     values.put("rows",md.getValueForKey("rows"));
     values.put("bsize",md.getValueForKey("bsize"));
     }

protected int metaDataArrayCount(){
    // With no vector set this object counts as the only entry, so the result is 1 and index 0
    // returns this.
    return (metaDataArray==null)?1:metaDataArray.size();
}

protected FBJMetaData metaDataAtIndex(int index){
    if(metaDataArray==null)
       return (index>0)?null:this;

    return (index>=metaDataArray.size())?null:(FBJMetaData)(metaDataArray.elementAt(index));
    }

protected FBJMetaData getAndRemoveLastMetaData(){
    if(metaDataArray==null){
       metaDataArray=new Vector();
       // After this first call an empty vector is set, so metaDataArrayCount reports 0 from then
       // on.
       return this;
       }

    return (FBJMetaData)metaDataArray.remove(metaDataArray.size()-1);
    }

protected void setMetaDataArray(Vector array){
   metaDataArray=array;
   }

protected void printValues(){
    System.out.println(values.toString());
    }

} // end class FBJMetaData
