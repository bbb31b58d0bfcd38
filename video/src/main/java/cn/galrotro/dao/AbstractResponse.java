/*
 * Empty base type that serves as the result type for TuoluoAsynTask's background work.
 */
package cn.galrotro.dao;

public class AbstractResponse {
	
}
