/*
 * Lists the page-turn animation choices: none, slide or curl.
 */
package app.reader;

public enum PageAnimation {
    None, Slide, Curl
}
