/*
 * Parses one column description string into a table of named values and answers typed questions
 * about it. The constructor drops the outer parentheses and splits the rest at commas. It stores
 * the six fields every column has, at fixed positions 0 to 5, and then, keyed on the type code at
 * position 5, the extra fields that type carries. The int getters parse their stored string on
 * every call, so each works only for types whose constructor case stored that key. After close,
 * every getter throws NullPointerException.
 */
package jdbc.FrontBase;

import java.util.Hashtable;
import java.util.Vector;

class FBJColumnMetaData implements FBJTypes {
    // the internals:
    private Hashtable values;

    protected FBJColumnMetaData(String metaString) {
        // we clip the outer parens and get the individual data
        Vector parts = FBJUtils.componentsSeparatedByChar(metaString.substring(1, metaString.length()-1), ',');
        values = new Hashtable(5);   // about that many values.

        // these fields are always included, and they're always in the same order
        // if they weren't included with "_NA" when they are not defined.
        values.put("schemaName", parseValue((String)parts.get(0)));
        values.put("tableName",  parseValue((String)parts.get(1)));
        values.put("columnName", parseValue((String)parts.get(2)));
        values.put("labelName",  parseValue((String)parts.get(3)));
        values.put("nullable",   parts.get(4));
        values.put("datatype",   parts.get(5));

        // the other values depend on what kind of data we have.
        switch (Integer.parseInt((String)parts.get(5))) {
            case FB_PrimaryKey : // PRIMARY_KEY
                // nothing else to do
                break;
            case FB_Bit : // BIT
            case FB_VBit : // BIT VARYING
            case FB_Character : // CHARACTER
            case FB_VCharacter : // CHARACTER VARYING
                // length
                values.put("length", parts.get(6));
                break;
            case FB_Decimal : // DECIMAL
            case FB_Numeric : // NUMERIC
                values.put("precision", parts.get(6));
                values.put("radix",     parts.get(7));
                values.put("scale",     parts.get(8));
                break;
            case FB_Integer : // INTEGER
            case FB_SmallInteger : // SMALLINT
            case FB_TinyInteger : // TINYINT
            case FB_LongInteger : // LONGINT
                values.put("precision", parts.get(6));
                values.put("radix",     parts.get(7));
                break;
            case FB_Float : // FLOAT
            case FB_Real : // REAL
            case FB_Double : // DOUBLE PRECISION
                values.put("precision", parts.get(6));
                break;
            case FB_Time : // TIME
            case FB_Timestamp : // TIMESTAMP
            case FB_TimeTZ : // TIME WITH TIME ZONE
            case FB_TimestampTZ : // TIMESTAMP WITH TIME ZONE
                values.put("precision", parts.get(6));
                break;
            case FB_YearMonth : // year-month interval
                values.put("precision", parts.get(6));
                values.put("from",      parts.get(7));
                values.put("to",        parts.get(8));
                // Equal ends give a one-field label, so from and to both "DAY" yield "INTERVAL
                // DAY"; "YEAR" and "MONTH" yield "INTERVAL YEAR TO MONTH".
                if (values.get("from").equals(values.get("to"))) {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).toString());
                } else {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).append(" TO ").append(values.get("to")).toString());
                }
                break;
            case FB_DayTime : // day-time interval
                values.put("precision", parts.get(6));
                values.put("from",      parts.get(7));
                values.put("to",        parts.get(8));
                // Only day-time intervals carry a scale, read from position 9 after the two ends;
                // for year-month intervals getScale throws.
                values.put("scale",     parts.get(9));
                if (values.get("from").equals(values.get("to"))) {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).toString());
                } else {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).append(" TO ").append(values.get("to")).toString());
                }
                break;
        }
    }

    /**
     * Parses the raw type code on each call; it is one of the six keys every constructor path
     * stores.
     */
    protected int getDataType() {
        // this should always work.
        return Integer.parseInt((String)values.get("datatype"));
    }

    protected int getPrecision() {
        return Integer.parseInt((String)values.get("precision"));
    }
    protected int getRadix() {
        return Integer.parseInt((String)values.get("radix"));
    }
    protected int getScale() {
        return Integer.parseInt((String)values.get("scale"));
    }
    protected int getLength() {
        return Integer.parseInt((String)values.get("length"));
    }
    protected String getFrom() {
        return (String)values.get("from");
    }
    protected String getTo() {
        return (String)values.get("to");
    }
    protected String getInterval() {
        return (String)values.get("interval");
    }

    protected String getSchemaName() {
        return (String)values.get("schemaName");
    }
    protected String getTableName() {
        return (String)values.get("tableName");
    }
    protected String getColumnName() {
        return (String)values.get("columnName");
    }
    protected String getLabelName() {
        return (String)values.get("labelName");
    }
    /**
     * Only the exact text "0" means not nullable; any other value, an empty one included, counts
     * as nullable.
     */
    protected boolean getNullable() {
        return ! ((String)values.get("nullable")).equals("0");
    }

    protected void close() {
        // getting rid of stuff.
        values = null;
    }

    /**
     * FB_YearMonth and FB_DayTime return the interval text built in the constructor, not a fixed
     * name. Unknown codes give "Huhm?".
     */
    protected String getDataTypeName() {
        switch (getDataType()) {
            case FB_PrimaryKey :
                return "PRIMARY_KEY";
            case FB_Boolean :
                return "BOOLEAN";
            case FB_Integer :
                return "INTEGER";
            case FB_SmallInteger :
                return "SMALLINT";
            case FB_Float :
                return "FLOAT";
            case FB_Real :
                return "REAL";
            case FB_Double :
                return "DOUBLE PRECISION";
            case FB_Numeric :
                return "NUMERIC";
            case FB_Decimal :
                return "DECIMAL";
            case FB_Character :
                return "CHARACTER";
            case FB_VCharacter :
                return "CHARACTER VARYING";
            case FB_Bit :
                return "BIT";
            case FB_VBit :
                return "BIT VARYING";
            case FB_Date :
                return "DATE";
            case FB_Time :
                return "TIME";
            case FB_TimeTZ :
                return "TIME WITH TIME ZONE";
            case FB_Timestamp :
                return "TIMESTAMP";
            case FB_TimestampTZ :
                return "TIMESTAMP WITH TIME ZONE";
            case FB_YearMonth :
            case FB_DayTime :
                return getInterval();
            case FB_CLOB :
                return "CLOB";
            case FB_BLOB :
                return "BLOB";
            case FB_TinyInteger :
                return "TINYINT";
            case FB_LongInteger :
                return "LONGINT";
            default :
                return "Huhm?";
        }
    }

    // utils
    private String parseValue(String value) {
        // Maps "_NA" to an empty string; any other value loses its first and last characters, so
        // "\"EMP\"" becomes EMP. A value shorter than two characters makes substring throw.
        if (value.equals("_NA"))
            return "";
        return value.substring(1, value.length()-1);    // we strip the quotes as well
    }

    /**
     * Dumps the whole key/value table to standard output in Hashtable.toString form.
     */
    protected void printValues() {
        System.out.println(values.toString());
    }
}
