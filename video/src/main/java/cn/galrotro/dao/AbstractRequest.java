/*
 * Empty base type that serves as the argument type for TuoluoAsynTask's background work.
 */
package cn.galrotro.dao;

public class AbstractRequest {

}
