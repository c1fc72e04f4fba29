package main;

//------------------------------------------------------------------------------

public class Stats
{
	/**
	 * Names the match and outcome counted here, such as "0v1[2]".
	 */
	protected String title;

	public Stats(String title)
	{
		this.title = title;
	}
}

//------------------------------------------------------------------------------
