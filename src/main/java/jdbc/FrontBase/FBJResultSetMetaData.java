/*
 * Answers JDBC column questions for one result set by reading the per-column FBJColumnMetaData
 * held in an FBJMetaData. Every per-column method first goes through column, which checks the
 * 1-based JDBC index against the column count and turns it into the 0-based index FBJMetaData
 * uses, so a bad index throws before any value is read. Type codes are translated through the
 * sqlTypes table to java.sql.Types. Sizes that can't be read fall back to a length or to zero
 * rather than failing.
 */
package jdbc.FrontBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * Describes the columns of an FBJResultSet from its FBJColumnMetaData.
 */
class FBJResultSetMetaData implements ResultSetMetaData {

    // java.sql.Types for each FBJTypes code
    private static final int[] sqlTypes = {
        Types.OTHER, Types.BOOLEAN, Types.INTEGER, Types.SMALLINT, Types.FLOAT, Types.REAL,
        Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.CHAR, Types.VARCHAR, Types.BINARY,
        Types.VARBINARY, Types.DATE, Types.TIME, Types.TIME_WITH_TIMEZONE, Types.TIMESTAMP,
        Types.TIMESTAMP_WITH_TIMEZONE, Types.OTHER, Types.OTHER, Types.CLOB, Types.BLOB,
        Types.TINYINT, Types.BIGINT };

    /**
     * Holds the column count, the columns and the catalog name that every method reads; nothing
     * here changes it.
     */
    private FBJMetaData metaData;

    protected FBJResultSetMetaData(FBJMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * Maps the JDBC index to a column: with 3 columns, column(3) reads getColumn(2), while
     * column(0) and column(4) throw SQLException.
     */
    private FBJColumnMetaData column(int column) throws SQLException {
        if (column < 1 || column > metaData.getColumnCount())
            throw new SQLException("Column index out of range: " + column);
        return metaData.getColumn(column - 1);
    }

    public int getColumnCount() throws SQLException {
        return metaData.getColumnCount();
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).getColumnName();
    }

    public String getColumnLabel(int column) throws SQLException {
        return column(column).getLabelName();
    }

    public String getTableName(int column) throws SQLException {
        return column(column).getTableName();
    }

    public String getSchemaName(int column) throws SQLException {
        return column(column).getSchemaName();
    }

    public String getCatalogName(int column) throws SQLException {
        // Called only for its range check, so an invalid index still throws even though the
        // catalog name is the same for every column.
        column(column);
        return metaData.getCatalogName();
    }

    public int getColumnType(int column) throws SQLException {
        int type = column(column).getDataType();
        // The type code indexes sqlTypes directly: code 3 gives sqlTypes[3], Types.SMALLINT. A
        // negative code, or one at or past the table's length, gives Types.OTHER instead of an
        // ArrayIndexOutOfBoundsException.
        return type >= 0 && type < sqlTypes.length ? sqlTypes[type] : Types.OTHER;
    }

    public String getColumnTypeName(int column) throws SQLException {
        return column(column).getDataTypeName();
    }

    public int isNullable(int column) throws SQLException {
        // Only these two answers are possible; columnNullableUnknown is never returned.
        return column(column).getNullable() ? columnNullable : columnNoNulls;
    }

    /**
     * The length for the character and bit types, the precision for the others that have one.
     */
    public int getPrecision(int column) throws SQLException {
        FBJColumnMetaData cmd = column(column);
        // If the precision throws NumberFormatException, the length is tried next, and 0 is
        // returned if that throws too.
        try {
            return cmd.getPrecision();
        } catch (NumberFormatException e) {
            try {
                return cmd.getLength();
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public int getScale(int column) throws SQLException {
        // A scale that throws NumberFormatException is reported as 0. A bad index still ends with
        // the SQLException from column, because that exception isn't caught here.
        try {
            return column(column).getScale();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isAutoIncrement(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCaseSensitive(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isSearchable(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCurrency(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isSigned(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getColumnDisplaySize(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isReadOnly(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWritable(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isDefinitelyWritable(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getColumnClassName(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
