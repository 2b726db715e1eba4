package org.lorleto.util.sql;

/**
 * Base of the project's data sources. Spring's AbstractDataSource supplies the log writer, login
 * timeout, unwrap and parent logger members; subclasses supply the getConnection methods.
 */
public abstract class AbstractDataSource extends org.springframework.jdbc.datasource.AbstractDataSource {
}
