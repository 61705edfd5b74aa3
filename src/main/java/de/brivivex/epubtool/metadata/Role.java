/*
 * Fixed list of creator roles, each pairing a three-letter code with a display label. fromCode
 * turns stored codes into roles ignoring case, and fromLabel turns the spinner's labels back into
 * roles. Both scan values() in declaration order, which is also the order values() returns, and
 * both fall back to OTHER.
 */
package de.brivivex.epubtool.metadata;

/**
 * Creator roles as MARC relator codes (opf:role) with the labels the role spinner shows.
 */
public enum Role
{
	ADAPTER("adp", "Adapter"),
	ANNOTATOR("ann", "Annotator"),
	ARTIST("art", "Artist"),
	AUTHOR("aut", "Author"),
	AFTERWORD("aft", "Author of afterword"),
	INTRODUCTION("aui", "Author of introduction"),
	BOOK_PRODUCER("bkp", "Book producer"),
	COLLABORATOR("clb", "Collaborator"),
	COMMENTATOR("cmm", "Commentator"),
	CONTRIBUTOR("ctb", "Contributor"),
	COVER_DESIGNER("cov", "Cover designer"),
	DESIGNER("dsr", "Designer"),
	EDITOR("edt", "Editor"),
	ILLUSTRATOR("ill", "Illustrator"),
	NARRATOR("nrt", "Narrator"),
	PHOTOGRAPHER("pht", "Photographer"),
	PUBLISHER("pbl", "Publisher"),
	REDACTOR("red", "Redactor"),
	REVIEWER("rev", "Reviewer"),
	TRANSLATOR("trl", "Translator"),
	OTHER("oth", "Other");

	private final String code;
	private final String label;

	Role(String code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public String getCode()
	{
		return code;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * The role with the given code, ignoring case. An unknown or missing code gives OTHER, so the
	 * spinner and the creator list always have a role to show.
	 */
	public static Role fromCode(String code)
	{
		for(Role role : values())
		{
			// equalsIgnoreCase is false for null, so a null code falls through to OTHER. "AUT" and
			// "aut" both give AUTHOR.
			if(role.code.equalsIgnoreCase(code))
			{
				return role;
			}
		}
		return OTHER;
	}

	/**
	 * The role shown under the given label; an unknown label gives OTHER.
	 */
	public static Role fromLabel(String label)
	{
		for(Role role : values())
		{
			// Matching is exact and case-sensitive, e.g. "Author" gives AUTHOR but "author" gives
			// OTHER. A null label also gives OTHER.
			if(role.label.equals(label))
			{
				return role;
			}
		}
		return OTHER;
	}
}
