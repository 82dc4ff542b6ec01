/*
 * Plain holder for the host, port and login of one connection.
 */
package test;

class ConnectionInfo {
	public String host;
	public int port;
	public String username;
	public String password;
}
