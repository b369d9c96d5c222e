/**
 * A final Segment subclass with an empty body, so it adds or overrides nothing and cannot be
 * extended.
 */
public final class DefaultSegment extends Segment
{
  
}
