/*
 * A Runnable that carries a fixed string id, set at construction and read through getId.
 */
package torveVia;

public abstract class RunnableWithId implements Runnable
{
	private String _id;
	
	public RunnableWithId( String id_ )
	{
		_id = id_;
	}

	@Override
	public abstract void run();
	public String getId(){ return _id; }
}
