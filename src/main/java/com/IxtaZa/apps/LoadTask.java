package com.IxtaZa.apps;

/** The type of Audio43928.loadTask, which nothing sets or reads. */
final class LoadTask {
}
