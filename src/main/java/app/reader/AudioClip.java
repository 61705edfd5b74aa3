/*
 * Holds one audio clip's id, name, source path and textual begin and end times, and converts those
 * times into milliseconds. parseClipTimes must run after clipBegin and clipEnd are set; it is what
 * fills msBegin and msEnd.
 */
package app.reader;

class AudioClip {
	String id = new String();
	String name = new String();
	String path = new String();
	String clipBegin = new String();
	String clipEnd = new String();
	int msBegin;
	int msEnd;

	/**
	 * Accepts plain seconds ("12.5" gives 12500), hours:minutes:seconds ("0:01:02.5" gives
	 * 62500) or minutes:seconds ("01:02.5" gives 62500).
	 */
	private int parseTime(String time) 
	{
		// Without a colon the whole text is seconds, and the product is truncated, so "0.0019"
		// gives 1.
		if( time.indexOf( ":" ) == -1  )
		{
			float seconds = Float.parseFloat(time);
			return (int) (seconds * 1000);
		}
		else
		{
			String[] parts = time.split(":");
			// Hours are read only when there are three or more parts; minutes and seconds always
			// come from the last two parts.
			int hours = parts.length > 2 ? Integer.parseInt(parts[0]) : 0;
			int minutes = Integer.parseInt(parts[parts.length - 2]);
			float seconds = Float.parseFloat(parts[parts.length - 1]);
			int msTotal = 0;

			msTotal += ((hours * 3600) + (minutes * 60)) * 1000;
			msTotal += (int) (seconds * 1000);
			return msTotal;
		}		
	}

	public String describe()
	{
		String text = "Audio id:" + id + "   path:" + path + "   clipBegin:" + clipBegin + "   clipEnd:" + clipEnd
				+ "   msBegin" + msBegin + "   msEnd" + msEnd;
		return text;
	}


	public void parseClipTimes() 
	{
		// Strips one trailing "s" unit, so "3.25s" becomes "3.25" and parses to 3250; an empty or
		// non-numeric time throws NumberFormatException.
		if( clipBegin.endsWith( "s" ) )
			clipBegin = clipBegin.substring( 0, clipBegin.length() - 1 );

		if( clipEnd.endsWith( "s" ) )
			clipEnd = clipEnd.substring( 0, clipEnd.length() - 1 );

		msBegin = parseTime(clipBegin);
		msEnd = parseTime(clipEnd);
	}
}
