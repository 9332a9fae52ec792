/*
 * Orders log severities by int rank: INFO 0, ERROR 1, NONE 2.
 */
package unnamed;

public enum LogLevel {
	INFO(0),
	ERROR(1),
	NONE(2);



	public final int value;


	private LogLevel(int value){
        this.value=value;
    }

    public int getValue(){
	 return value;
    }
}
