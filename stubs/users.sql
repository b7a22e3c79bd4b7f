-- Sample users for a first login (password = user name). Loaded by stubs/start; kept when present.
INSERT IGNORE INTO users (username, password, enabled, instructor, firstname, lastname, emailaddress) VALUES
    ('admin', 'admin', 1, 0, 'Ada', 'Admin', 'admin@example.org'),
    ('lecturer', 'lecturer', 1, 1, 'Lena', 'Lecturer', 'lecturer@example.org'),
    ('student1', 'student1', 1, 0, 'Sam', 'Student', 'student1@example.org'),
    ('student2', 'student2', 1, 0, 'Tina', 'Learner', 'student2@example.org');
INSERT IGNORE INTO authorities (username, authority) VALUES
    ('admin', 'ROLE_ADMIN'),
    ('lecturer', 'ROLE_USER'),
    ('student1', 'ROLE_USER'),
    ('student2', 'ROLE_USER');
