/*
 * Holds the metadata of one spatial table layer; toString joins schema.table, geometry column,
 * SRID, dimension and index flag into one line.
 */
package com.renvinor.db;

public class DBLayer {
	public String schema, table, geometryColumn, dimension;
	public int srid;
	public boolean indexed;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(schema).append('.').append(table).append(' ');
		builder.append(geometryColumn).append(" srid:").append(srid);
		builder.append(" dim:").append(dimension);
		builder.append(" index:").append(indexed);
		return builder.toString();
	}
}
