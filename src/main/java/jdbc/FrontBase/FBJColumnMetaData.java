package jdbc.FrontBase;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses one column description from the server into named fields, which the getters read back.
 * After close() every getter throws NullPointerException.
 */
class FBJColumnMetaData implements FBJTypes {
    // the internals:
    private Hashtable values;

    /**
     * metaString must carry one wrapping character at each end (the parens). Fewer than two
     * characters makes substring throw.
     */
    protected FBJColumnMetaData(String metaString) {
        // we clip the outer parens and get the individual data
        Vector parts = FBJUtils.componentsSeparatedByChar(metaString.substring(1, metaString.length()-1), ',');
        // This is only the initial capacity; the table grows when more keys are stored.
        values = new Hashtable(5);   // about that many values.

        // these fields are always included, and they're always in the same order
        // if they weren't included with "_NA" when they are not defined.
        values.put("schemaName", parseValue((String)parts.get(0)));
        values.put("tableName",  parseValue((String)parts.get(1)));
        values.put("columnName", parseValue((String)parts.get(2)));
        values.put("labelName",  parseValue((String)parts.get(3)));
        // nullable and datatype are stored raw, without parseValue, and are parsed as numbers or
        // compared later.
        values.put("nullable",   parts.get(4));
        values.put("datatype",   parts.get(5));

        // the other values depend on what kind of data we have.
        switch (Integer.parseInt((String)parts.get(5))) {
            case 0 :    // PRIMARY_KEY
                // nothing else to do
                break;
            case 11 :   // BIT
            case 12 :   // BIT VARYING
            case 9 :    // CHARACTER
            case 10 :   // CHARACTER VARYING
                // length
                values.put("length", parts.get(6));
                break;
            case 8 :    // DECIMAL
            case 7 :    // NUMERIC
                values.put("precision", parts.get(6));
                values.put("radix",     parts.get(7));
                values.put("scale",     parts.get(8));
                break;
            case 2 :    // INTEGER
            case 3 :    // SMALLINT
            case 22 :   // TINYINT
            case 23 :   // LONGINT
                values.put("precision", parts.get(6));
                values.put("radix",     parts.get(7));
                break;
            case 4 :    // FLOAT
            case 5 :    // REAL
            case 6 :    // DOUBLE PRECISION
                values.put("precision", parts.get(6));
                break;
            case 14 :   // TIME
            case 16 :   // TIMESTAMP
            case 15 :   // TIME WITH TIME ZONE
            case 17 :   // TIMESTAMP WITH TIME ZONE
                values.put("precision", parts.get(6));
                break;
            case 18 :   // year-month interval
                values.put("precision", parts.get(6));
                values.put("from",      parts.get(7));
                values.put("to",        parts.get(8));
                // With from "YEAR" and to "MONTH" this gives "INTERVAL YEAR TO MONTH"; with from
                // and to both "YEAR" it gives "INTERVAL YEAR".
                if (values.get("from").equals(values.get("to"))) {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).toString());
                } else {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).append(" TO ").append(values.get("to")).toString());
                }
                break;
            case 19 :   // day-time interval
                values.put("precision", parts.get(6));
                values.put("from",      parts.get(7));
                values.put("to",        parts.get(8));
                values.put("scale",     parts.get(9));
                if (values.get("from").equals(values.get("to"))) {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).toString());
                } else {
                    values.put("interval", new StringBuffer().append("INTERVAL ").append(values.get("from")).append(" TO ").append(values.get("to")).toString());
                }
                break;
        }
    }

    protected int getDataType() {
        // this should always work.
        return Integer.parseInt((String)values.get("datatype"));
    }

    /**
     * The precision, radix, scale and length keys exist only for the types that stored them. A
     * missing key reaches Integer.parseInt as null, which throws NumberFormatException.
     */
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
     * Anything other than exactly "0" counts as nullable.
     */
    protected boolean getNullable() {
        return ! ((String)values.get("nullable")).equals("0");
    }

    protected void close() {
        // getting rid of stuff.
        values = null;
    }

    /**
     * Codes 18 and 19 return the interval text built in the constructor, not a fixed name. Unknown
     * codes give "Huhm?".
     */
    protected String getDataTypeName() {
        switch (getDataType()) {
            case 0 :
                return "PRIMARY_KEY";
            case 1 :
                return "BOOLEAN";
            case 2 :
                return "INTEGER";
            case 3 :
                return "SMALLINT";
            case 4 :
                return "FLOAT";
            case 5 :
                return "REAL";
            case 6 :
                return "DOUBLE PRECISION";
            case 7 :
                return "NUMERIC";
            case 8 :
                return "DECIMAL";
            case 9 :
                return "CHARACTER";
            case 10 :
                return "CHARACTER VARYING";
            case 11 :
                return "BIT";
            case 12 :
                return "BIT VARYING";
            case 13 :
                return "DATE";
            case 14 :
                return "TIME";
            case 15 :
                return "TIME WITH TIME ZONE";
            case 16 :
                return "TIMESTAMP";
            case 17 :
                return "TIMESTAMP WITH TIME ZONE";
            case 18 :
            case 19 :
                return getInterval();
            case 20 :
                return "CLOB";
            case 21 :
                return "BLOB";
            case 22 :
                return "TINYINT";
            case 23 :
                return "LONGINT";
            default :
                return "Huhm?";
        }
    }

    // utils
    private String parseValue(String value) {
        // "_NA" marks an undefined field and becomes "". Otherwise the first and last characters
        // are dropped, so "\"T1\"" becomes "T1". Input shorter than two characters throws.
        if (value.equals("_NA"))
            return "";
        return value.substring(1, value.length()-1);    // we strip the quotes as well
    }

    protected void printValues() {
        System.out.println(values.toString());
    }
}
