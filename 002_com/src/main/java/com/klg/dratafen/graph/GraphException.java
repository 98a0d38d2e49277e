package com.klg.dratafen.graph;

/**
 * Thrown when a graph or its layout cannot be built or restored as asked.
 */
public class GraphException extends Exception {
  public GraphException(String message) {
    super(message);
  }
}
