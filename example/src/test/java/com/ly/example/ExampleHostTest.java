package com.ly.example;

/**
 * Runs the example host as a test: it fails when the start or one of its ads stops working.
 */
public class ExampleHostTest extends ExampleHost {
}
